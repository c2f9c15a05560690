/*
 * A sprite that plays its animation as a one-shot effect, with effectType choosing both how it is
 * drawn and how update moves or ends it; update advances the state each frame and drawScrolled
 * paints the result.
 */
package unnamed;

public final class ActorSprite extends Sprite2
{
    private int effectType;
    private int speed;
    
    public ActorSprite() {
        this.speed = 10;
    }
    
    public final void drawScrolled(final int offsetX, final int offsetY) {
        if (this.getAnimation() != null) {
            // Types 51 and 12 draw at their stored position and ignore the scroll offset; every
            // other type subtracts it.
            switch (this.effectType) {
                case 51: {
                    this.getAnimation().drawAligned(this.getPosX(), this.getPosY(), -1, 100, 0);
                    break;
                }
                case 12: {
                    this.getAnimation().drawAligned(this.getPosX(), this.getPosY(), -1, 100, 0);
                    break;
                }
                default: {
                    this.getAnimation().drawAligned(this.getPosX() - offsetX, this.getPosY() - offsetY, -1, 100, 0);
                    break;
                }
            }
        }
    }
    
    public final void enterState(final int newState) {
    }
    
    public final void update() {
        switch (this.effectType) {
            case 10:
            case 11: {
                if (this.getAnimation().isFinished()) {
                    this.setEnabled(false);
                    break;
                }
                break;
            }
            case 12: {
                // Type 12 keeps moving while Sprite2.overlapsRect reports no overlap with a |velX|
                // by |velY| box placed at minus half of each around the origin, and
                // SimpleGroups.inRect accepts the area from -32,-32 sized 304 by 384. With speed
                // 10 the velocity becomes -10,-10, so each update moves it 10 left and 10 up and
                // holds frame 0; once it stops moving, the animation plays out and disables the
                // sprite.
                if (!Sprite2.overlapsRect(posX, posY, 0 - Math.abs(this.velX) / 2, 0 - Math.abs(this.velY) / 2, Math.abs(this.velX), Math.abs(this.velY)) && SimpleGroups.inRect(posX, posY, -32, -32, 304, 384)) {
                    this.velX = -this.speed;
                    this.velY = -this.speed;
                    posX += velX;
                    posY += velY;
                    this.getAnimation().setFrame(0);
                    break;
                }
                if (this.getAnimation().isFinished()) {
                    this.setEnabled(false);
                    break;
                }
                break;
            }
        }
    }
    
    public final void rebuildBoxes() {
    }
}
