/*
 * Singleton view onto a world, built around a 512x320 reference viewport. followTarget eases the
 * position toward a tracked sprite. scrollTo clamps the wanted position to clipRect, centers it on
 * small screens, advances the background scroll for some tile map modes, and moves each axis only
 * when the matching direction bit is held. After a move, targetArea, worldBounds and limitRect are
 * re-anchored around position. saveState and restoreState swap the direction mask and scene, and
 * resetScene sizes viewRect and clipRect to the screen.
 */
package engine.view;

import app.core.Point;
import app.core.Rect2;

import engine.data.TileMap;
import engine.sprite.SpriteEntity;
import engine.GameSession;

//Singleton camera (screen/canvas) for rendering
public final class Camera {
    
    /**
     * Half of 512x320, assigned in the static block and passed to clampTo when following the
     * target.
     */
    private static final Point centerOffset;
    private InputState savedControls = new InputState();
    private static Camera instance;
    public Point position;
    public Rect2 viewRect;
    public Rect2 clipRect;
    public Rect2 targetArea;
    public Rect2 worldBounds;
    public Rect2 limitRect;
    private Point targetPosition;
    
    public InputState controls;
    private SceneState savedScene;
    public SpriteEntity target;
    private SceneState currentScene;
    
    private Camera()
    {
        this.position = new Point(0, 0);
        this.viewRect = new Rect2();
        this.clipRect = new Rect2();
        // worldBounds is three times the 512x320 view; scrollTo places it 768 pixels to the left
        // of position and 480 above it.
        this.targetArea = new Rect2(0, 0, 512, 320);
        this.worldBounds = new Rect2(0, 0, 1536, 960);
        this.limitRect = new Rect2();
        this.targetPosition = new Point(0, 0);
        
        this.controls = new InputState();

        // The width and height are four screen margins plus the view size; scrollTo sets the
        // corner two margins before position.
        limitRect.setWidth((GameSession.Screen.getMarginX() << 2) + 512);
        limitRect.setHeight((GameSession.Screen.getMarginY() << 2) + 320);
    }
    
    public static Camera getInstance()
    {
    	if(instance == null) {instance = new Camera();}
        
        return instance;
    }
    
    public final void scrollTo(int targetX, int targetY)
    {
        int minX = this.clipRect.getX();
        int y = this.clipRect.getY();
        // The largest position at which a 512-wide view still fits within the clip width, so a
        // clip width of 800 gives maxX 288.
        final int maxX = this.clipRect.getWidth() - 512;
        final int maxY = this.clipRect.getHeight() - 320;

        // A target above the clip top leaves y at the clip Y, so Y ends up within clip Y..maxY,
        // like X.
        if(targetY >= y)
        {
        	y = (targetY > maxY) ? maxY : targetY;
        }


        // X is clamped to minX..maxX: with 0 and 288, an input of 400 becomes 288 and -10 becomes
        // 0.
        if(targetX < minX)
        {
            targetX = minX;
        }
        else
        {
            if(targetX > maxX)
            {
            	targetX = maxX;
            }
        }
        
        /* center the view when the screen is not larger than 512x320 */
        	targetX = (GameSession.Screen.getWidth() <= 512) ? (GameSession.Screen.getWidth() - 512) >> 1 : targetX;
        	// A screen 240 high gives y = (240-320)>>1 = -40, which splits the 80-pixel overflow
        	// evenly.
        	y = (GameSession.Screen.getHeight() <= 320) ? (GameSession.Screen.getHeight() - 320) >> 1 : y;
        
        
        
        targetPosition.x = targetX;
        targetPosition.y = y;
        
		// In scroll modes 2 and 4, the background moves by the whole gap when it is under 2 pixels
		// and by half the gap otherwise, wrapped by the image width; a gap of 9 adds 4.
		if (TileMap.backgroundImage != null
				&& (TileMap.scrollMode == 2 || TileMap.scrollMode == 4)) {

			TileMap.backgroundScroll  = ((TileMap.backgroundScroll + (Math.abs(targetPosition.x - position.x) < 2 ? (targetPosition.x - position.x)
					: ((targetPosition.x - position.x) / 2)))) % TileMap.backgroundImage.getWidth();
		}

        // An axis snaps to the target only when the mask allows that direction: bit 1 lets x
        // decrease, 2 lets x increase, 4 lets y decrease and 8 lets y increase.
        if ((this.targetPosition.x < this.position.x && this.controls.isHeld(1))
        		|| 
        	(this.targetPosition.x > this.position.x && this.controls.isHeld(2))) 
        {
            this.position.x = this.targetPosition.x;
        }
        
        if ((this.targetPosition.y < this.position.y && this.controls.isHeld(4))
        		|| 
        	(this.targetPosition.y > this.position.y && this.controls.isHeld(8)))
        {
            this.position.y = this.targetPosition.y;
        }

        this.targetArea.setX(this.position.x);
        this.targetArea.setY(this.position.y);
        
        this.worldBounds.setX(this.position.x - 768);
        this.worldBounds.setY(this.position.y - 480);
        
        this.limitRect.setX(this.position.x - (GameSession.Screen.getMarginX() << 1));
        this.limitRect.setY(this.position.y - (GameSession.Screen.getMarginY() << 1));
    }
    
    /**
     * A zero mask means all four directions (15).
     */
    public final void setTarget(SpriteEntity entity, int directionMask)
    {
        if(this.target != entity) { this.target = entity;}

        if(directionMask == 0)
        { this.controls.setMask(15);}
            else
        { this.controls.setMask(directionMask); }
    }
    
    /**
     * Puts the view at the left edge with the 320-high reference window aligned to the screen
     * bottom, and stops following any sprite.
     */
    public final void resetPosition()
    {
        this.position.x = 0;
        this.position.y = GameSession.Screen.getHeight() - 320;
        this.target = null;
    }
    
    /**
     * X moves toward the clamped target by at most 6 per call but is never left more than 180
     * away, so a target at 500 seen from position 100 gives 320. Y is passed through unchanged, so
     * vertical movement comes only from clamping and centering in scrollTo.
     */
    public final void followTarget()
    {
        if(this.target != null)
        {
            final Point targetPos = this.target.getPosition().clampTo(centerOffset);
            final Point nextPos = new Point(this.position.x, this.position.y);
            
            if(this.position.x < targetPos.x)
            {
                nextPos.x += Math.min(targetPos.x - this.position.x, 6); //displacement of nextPos.x ranges from 0 to 6
                if(Math.abs(targetPos.x - nextPos.x) > 180) nextPos.x = targetPos.x - 180;
            }
            else if(this.position.x > targetPos.x)
            {
                nextPos.x -= Math.min(this.position.x - targetPos.x, 6);
                if(Math.abs(targetPos.x - nextPos.x) > 180) nextPos.x = targetPos.x + 180;
            }
            
            this.scrollTo(nextPos.x, nextPos.y);
        }
    }
    
    /**
     * Saves the mask, opens all four directions, stashes the scene and installs a fresh one.
     * restoreState brings back the mask and the scene but leaves the rectangles as resetScene set
     * them.
     */
    public final void saveState()
    {
        savedControls.setMask(this.controls.getMask());
        this.controls.setMask((1 << 0x4) - 1);
        this.savedScene = this.currentScene;
        this.resetScene();
    }
    
    public final void restoreState()
    {
        this.controls.setMask(this.savedControls.getMask());
        this.currentScene = this.savedScene;
    }
    
    /**
     * clipRect is set from viewRect, so the bounds used by scrollTo follow the screen size.
     */
    public final void resetScene()
    {
        this.viewRect.setX(0);
        this.viewRect.setY(0);
        this.viewRect.setWidth(GameSession.Screen.getWidth());
        this.viewRect.setHeight(GameSession.Screen.getHeight());
        
        this.clipRect.set(this.viewRect);
        
        this.currentScene =  null;
        this.currentScene = new SceneState((byte)0);
    }
    
    static
    {
        centerOffset = new Point(256, 160);
    }
}
