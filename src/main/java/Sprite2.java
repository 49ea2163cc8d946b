/**
 * A pooled effect's position, frame and kind; kind 0 is never rendered.
 */
final class Sprite2
{
    int x;
    int y;
    int frame;
    int kind;
    final SpritePool owner;

    Sprite2(SpritePool p)
    {
        owner = p;
        kind = 0;
    }
}
