/*
 * Holds five reusable effects for the game canvas and draws each active one using images owned by
 * that canvas.
 */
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

    final void render(Graphics g)
    {
        for(int i = 0; i < 5; i++)
        {
            // Kind 0 marks a free slot, and unknown kinds draw nothing.
            if(sprites[i].kind != 0)
            {
                Sprite2 s = sprites[i];
                switch(s.kind)
                {
                default:
                    break;

                case 5:
                    // Plane blasts advance one image every two frames.
                    s.owner.owner.drawPlaneBlast(g, s.x, s.y, s.frame >> 1);
                    break;

                case 3:
                    // Waves show only for frames 0 to 9, two frames per image, so waveImages
                    // entries 0 to 4 are used.
                    if(s.frame < 0)
                    {
                        break;
                    }
                    if(s.frame >= 10)
                    {
                        break;
                    }
                    g.drawImage(s.owner.owner.waveImages[s.frame >> 1], s.x, s.y, Graphics.BOTTOM | Graphics.HCENTER);
                    break;

                case 1:
                    // Tick and select icons are anchored by their bottom centre at the sprite
                    // position.
                    g.drawImage(s.owner.owner.tickIcon, s.x, s.y, Graphics.BOTTOM | Graphics.HCENTER);
                    break;

                case 2:
                    g.drawImage(s.owner.owner.selectIcon, s.x, s.y, Graphics.BOTTOM | Graphics.HCENTER);
                    break;
                }
            }
        }

    }
}
