import javax.microedition.lcdui.Graphics;

final class SpritePool
{
    Sprite2 sprites[];
    int index;
    final GameCanvas owner;

    SpritePool(GameCanvas pOwner)
    {
        owner = pOwner;
        index = 0;
        sprites = new Sprite2[5];

        for(int i = 0; i < 5; i++)
        {
            sprites[i] = new Sprite2(this);
        }
    }

    /**
     * Draws each active sprite by kind through the canvas images; unknown kinds are skipped.
     */
    final void render(Graphics g)
    {
        for(int i = 0; i < 5; i++)
        {
            if(sprites[i].kind != 0)
            {
                Sprite2 s = sprites[i];
                Graphics g2 = g;
                Sprite2 s1 = s;
                switch(s.kind)
                {
                default:
                    break;

                case 5:
                    // Blast frames advance every second tick.
                    s1.owner.owner.drawPlaneBlast(g2, s1.x, s1.y, s1.frame >> 1);
                    break;

                case 3:
                    // Only frames 0 to 9 are drawn, so frame >> 1 stays within image indices 0 to
                    // 4.
                    if(s1.frame < 0)
                    {
                        break;
                    }
                    if(s1.frame >= 10)
                    {
                        break;
                    }
                    // Anchor 33 places the image by its horizontal centre and bottom edge.
                    g2.drawImage(s1.owner.owner.waveImages[s1.frame >> 1], s1.x, s1.y, 33);
                    break;

                case 1:
                    g2.drawImage(s1.owner.owner.tickIcon, s1.x, s1.y, 33);
                    break;

                case 2:
                    g2.drawImage(s1.owner.owner.selectIcon, s1.x, s1.y, 33);
                    break;
                }
            }
        }

    }
}
