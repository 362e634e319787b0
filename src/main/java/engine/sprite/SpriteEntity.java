package engine.sprite;

import app.core.Point;
import app.core.Rect2;
import app.core.TextPainter;
import engine.GameCanvas;
import engine.data.GameData;
import engine.data.GameResources;
import engine.game.animation.Animator;
import engine.data.anim.HeroSpec;
import engine.particle.Projectile;
import engine.sprite.motion.FlagSet;
import engine.util.GameUtils;
import engine.util.SoundManager;

/**
 * Base game entity with animation, movement and screen-bound collision.
 */
public abstract class SpriteEntity implements Spawnable, Positioned {
    public Animator animator;
    public SpriteState state;
    /*
        Attribute slots used here:
      [0]    Resource entry index
      [2]    Initial flag bits
      [3]    Animation start frame
      [4]    Type (100 skips the screen blocking check)
      [6]    Animation pack (negative = none)
      [7]    Current animation
      [8]    Initial X position
      [9]    Initial Y position
      [10]   Bounds (four slots from here)
      [15]   Facing (optional)
      [16]   Flip (optional)
    */
    protected short[] attributes;
    public int[] offsets;

    protected Rect2 bounds;
    protected FlagSet flags;
    protected Point position;
    protected boolean frozen;
    protected short[] animBuffer = new short[2];
    protected short[] pathData;
    protected int frameCounter;
	protected int pathId;
	/* Animation range slots:
    [0]: Current frame of the animation
    [1]: Tick counter within that frame
    */
	protected short[] animRange = new short[2];
    public short level;

    public SpriteEntity() {
        // A path id of -1 means no path effect is running; renderPath draws nothing until
        // setPathId gives another id.
        this.pathId = -1;
    }

    /* <- Level Logic -> */

    // <- Tile Parsing -> //

    // Returns the code of the current animation frame
    public final byte getFrameCode()
    {
        return getLevelData().getFrameCode(
                attributes[7], animRange[0]
        );
    }

    // Returns the secondary value of the current animation frame
    public final byte getFrameValue() {
        return getLevelData().getFrameValue(
                attributes[7], animRange[0]
        );
    }

    // Returns the direction code stored in bits 8..11 of the current frame's data
    public final byte getTileDirection() {
        HeroSpec objData = getLevelData();
        short id = attributes[7];
        short frame = animRange[0];

        // Each frame takes two shorts in frameData, and bits 8..11 of the second one hold the
        // direction code. For example, 0x0340 gives 3 and 0x0040 gives 0, which means no
        // direction.
        return (byte)((objData.frameData[objData.frameOffsets[id] + ((frame << 1) + 1)] & 0x0f00) >> 8);
    }

    // Moves the sprite along the current frame's direction code, if any
    protected void applyTileDirection()
    {
        byte tileFacing = getTileDirection();

        if (tileFacing != 0)
        {
            short facing = getFacing();
            // The facing is passed as the direction code and the frame's direction code as the
            // horizontal step, with a vertical step of 0. Facings that only move vertically (2 and
            // 3) therefore leave the sprite where it is.
            moveByDirection(facing, tileFacing, 0);
        }
    }

    // Takes the frame's bounds and offsets them by the current position
    public final Rect2 getTileBounds() {
        // Rectangle of kind 2 for the current animation and frame
        short[] barBounds = getLevelData().getFrameRect(
                (byte) 2,
                attributes[7],
                animRange[0]
        );
        // This mirrors slots 0 and 2 across the origin and swaps them so that slot 0 stays below
        // slot 2. For example, 0=-3 and 2=5 become 0=-5 and 2=3.
        if (isFlipped()) {
            short temp = barBounds[0];
            barBounds[0] = (short) -barBounds[2];
            barBounds[2] = (short) -temp;
        }

        // "World bounds" = positioned bounds
        GameUtils.applyOffset(barBounds, position);
        return new Rect2(barBounds);
    }

    /**
     * Unlike getTileBounds, this is safe to call without an animation pack and returns an empty
     * rectangle.
     */
    public final Rect2 getTileBoundsOrEmpty() {
        Rect2 bar;

        if (getLevelData() == null)
        {
            // no animation pack: empty rectangle
            bar = new Rect2();
        } else
        {
            // rectangle of kind 1 for the current animation and frame
            short[] barBounds = getLevelData().getFrameRect((byte) 1,
                    attributes[7], animRange[0]);

            if (isFlipped())
            {
                short temp = barBounds[0];
                barBounds[0] = (short) -barBounds[2];
                barBounds[2] = (short) -temp;
            }

            // "World bounds" = positioned bounds
            GameUtils.applyOffset(barBounds, position);
            bar = new Rect2(barBounds);
        }

        return bar;
    }

    /* <- Update -> */
    /**
     * Raises flag bits 8 and 16.
     */
    public void resetFlags()
    {
        // 24 is the mask 8 | 16, so both bits are raised in one call.
        flags.set(24);
    }

    /**
     * Per-frame update; subclasses implement movement and logic.
     */
    @Override
    public abstract void update();

    /* <- Animators -> */
    /**
     * Computes the ten offsets as cubic polynomials of the level,
     * using the coefficient rows of the given curve.
     */
    protected final void computeOffsets(int target)
    {
        // This fills offsets[0..9] and needs offsets to hold at least ten slots.
        final int progression = 10;

        for (int i = 0; i < progression; i++)
        {
            int top = GameData.growthTable[target][i][0];
            int topMid = GameData.growthTable[target][i][1];
            int bottomMid = GameData.growthTable[target][i][2];
            int bottom = GameData.growthTable[target][i][3];

            // Each coefficient is divided by 100 before it is multiplied, so its last two digits
            // are dropped. For example, coefficients 250, 0, 100, 500 at level 3 give 2*27 + 0 +
            // 1*3 + 5 = 62.
            int xRaised = (top / 100) * level * level * level;
            int yRaised = (topMid / 100) * level * level;
            int wRaised = (bottomMid / 100) * level;

            int value = xRaised + yRaised + wRaised + (bottom / 100);

            offsets[i] = value;
        }
    }

	/**
	 * Initialize sprite parameters
	 * 
	 * @param attributes
	 *            short array parameters
	 */
	public final void init(short[] attributes){
		// attributes must be stored before everything below, because every later step reads it.
		this.attributes = attributes;

		this.animator = new Animator(this);
		this.state = new SpriteState(this);
		this.flags = new FlagSet(attributes[2]);

		this.position = new Point(attributes[8], attributes[9]);
		this.bounds = new Rect2(attributes, 10);

        GameResources.getInstance();
		// Flag 1 of the resource entry freezes the animation for the sprite's lifetime. Nothing
		// else in this class changes the value.
		this.frozen = GameResources.getEntryFlags(this.attributes[0]).has(1);
		
		// initState runs last, so subclasses see every field already set.
		initState();
	}

    protected abstract void refresh();

    protected abstract void initState();

	/**
	 * Gets the animation data of the sprite's animation pack
	 * 
	 * @return animation data, or null when the pack index is negative
	 */
	public HeroSpec getLevelData() {
        short tan = attributes[6];
        // A negative pack index yields null. Only render, applyTile and getTileBoundsOrEmpty check
        // for it; the other frame accessors dereference the result directly.
        return tan < 0 ? null : GameResources.getInstance().animations[tan];
    }

	/**
	 * No-op by default.
	 * 
	 * @param amount
	 *            experience points, unused here
	 */
	public void addExperience(int amount)
    {
    }

	/**
	 * Draws the current frame and the running path effect.
	 *
	 * @param painter target painter
	 * @param origin draw position
	 * @param advance whether to step the animation afterwards
	 */
	@Override
	public void render(TextPainter painter, Point origin, boolean advance) {
		HeroSpec data = getLevelData();
		if (data != null) {
			data.draw(painter, attributes[7], animRange[0], origin, isFlipped());
			if (advance) {
				applyTile();
			}
			// Flag 8192 hides the path effect, which is drawn 50 units above the sprite's origin.
			if (!flags.has(8192)) {
				renderPath(painter, new Point(origin.x, origin.y - 50));
			}
		}
	}

	// Draws the path effect, if any, and drops it once it reports completion
	protected final void renderPath(TextPainter painter, Point origin) {
		// drawPath returning true means the effect has finished, so the path is dropped and will
		// not be drawn again.
		if (pathId != -1 && GameResources.getInstance().updateSlot(painter, 0, pathId, origin, pathData, false)) {
			setPathId(-1);
		}
	}

	public void onBounds(Rect2 area, Projectile projectile) {
	}
	
	/**
	 * Sets current's animation starting frame
	 * 
	 * @param startFrame
	 */
	public void setStartFrame(short startFrame){
		this.attributes[3] = startFrame;
		// The frame counter is reset before refresh, so refresh sees the new start frame with a
		// zero count.
		this.frameCounter = 0;
		refresh();
	}

    /**
	 * Jumps to the last frame of the current animation.
	 *
	 * @param shouldRewind whether to also raise flag 4096, which stops the animation from stepping
	 */
	public final void setAnimDirection(boolean shouldRewind) {
        // Get reference to animation data for the current pack
        HeroSpec objData = getLevelData();

        // Frame count of the current animation
        short animationId = attributes[7];
        // getLevelData must not be null here.
        byte frameCount = objData.frameCounts[animationId];

        // Last frame and the tick counter for it
        int start = objData.getFrameDuration(attributes[7], frameCount - 1);
        // This is the last tick of the last frame. For example, 4 frames with a final duration of
        // 6 give animRange {3, 5}.
        short end = (short) (start - 1);

        animRange[0] = (short) (frameCount - 1);
        animRange[1] = end;

        if (shouldRewind) {
            flags.set(4096);
        }
    }

	/**
	 * Gets current animation's index
	 * 
	 * @return current animation's number
	 */
	public final short getTileIndex() {
		return this.attributes[7];
	}

	/**
	 * Switches to another animation, starting at its first frame.
	 *
	 * @param index animation index
	 */
	public final void setTile(short index)
	{
		// Clearing flag 4096 undoes a stop set by setAnimDirection, so the new animation steps
		// again.
		if (flags.has(4096))
        {
            // Let the new animation step again
            flags.clear(4096);
        }

		this.attributes[7] = index;
		// Starting at frame 0 and tick 0 makes isIdle true, and applyTile then plays frame 0's
		// sound.
		this.animRange[0] = 0;
		this.animRange[1] = 0;
	}

	/**
	 * Remove all references
	 */
	public final void clearReferences()
	{
		this.animator = null;
		this.state = null;
		this.flags = null;
		this.position = null;
		this.bounds = null;
		this.attributes = null;
		this.offsets = null;
		this.animRange = null;
		this.pathData = null;
	}

	/**
	 * Returns attribute slot 1
	 * 
	 * @return value of slot 1
	 */
	public final short getAttr1() {
		return this.attributes[1];
	}

	/**
	 * Returns attribute slot 5
	 * 
	 * @return value of slot 5
	 */
	public final short getAttr5() {
		return this.attributes[5];
	}

	/**
	 * Whether the sprite is drawn flipped: slot 16 equal to 0 when present,
	 * otherwise flag bit 1.
	 * 
	 * @return True if flipped, false otherwise
	 */
    public boolean isFlipped() {
        // When slot 16 exists it alone decides the flip, and flag bit 1 is ignored. setDirection
        // writes 0 for the -x codes, so moving toward -x draws the sprite flipped.
        if (attributes.length > 16) {
            short raw = getFacingX();
            boolean flipped = (raw == 0);
            return flipped;
        }
        return flags.has(1);
    }

    /**
	 * Return the sprite's current facing value.
	 *
	 * Uses slot 15 when present; otherwise 0 if flag bit 1 is set, else 1.
	 *
	 * @return short representing the facing direction
	 */
    public final short getFacing()
    {
        short facing;
        if (this.attributes.length > 15)
        {
            facing = this.attributes[15];
        }
        else
        {
            facing = (short) (this.flags.has(1) ? 0 : 1);
        }

        return facing;
    }

    public final short getFacingX()
    {
        final short defValue = 0;
        short index;

        if (attributes.length <= 16)
        {
            index = defValue;
        }
        else
        {
            index = attributes[16];
        }

        return index;
    }

	public void setFacingX(short value){
		if (this.attributes.length > 16) {
			this.attributes[16] = value;
		}
	}

	public final void setFacing(short value) {
		if (this.attributes.length > 15) {
		    this.attributes[15] = value;
            // refresh runs only when the slot was actually written.
            refresh();
		}
	}

	/**
	 * Maps direction codes 0/4/6 to 0 and 1/5/7 to 1 and stores the result in slot 16;
	 * other codes keep the current value.
	 *
	 * @param direction a direction code
	 */
	public final void setDirection(short direction) {
        final short facing;
        switch (direction) {
            case 0:
            case 4:
            case 6:
                facing = 0;
                break;
            case 1:
            case 5:
            case 7:
                facing = 1;
                break;
            default:
                facing = getFacingX();
                break;
        }
        setFacingX(facing);
    }

	public final void setPathId(int id) {
		// Reassigning the same id keeps the running pathData. Any change, including to -1, starts
		// a fresh two-slot buffer.
		if (this.pathId != id) {
			this.pathId = id;
			this.pathData = new short[2];
		}
	}

	/**
	 * Returns the bounds read from attribute slots 10..13
	 * 
	 * @return Sprite bounds
	 */
	public final Rect2 getTileBoundsShape() {
		return this.bounds;
	}

	/**
	 * Gets sprite's position
	 * 
	 * @return Sprite position
	 */
	@Override
	public final Point getPosition() {
		return this.position;
	}

	/**
	 * Sets sprite's position
	 * 
	 * @param x
	 *            Defines x origin value
	 * @param y
	 *            Defines y origin value
	 */
	public final void setPosition(short x, short y){
		this.position.x = x;
		this.position.y = y;
	}

	/**
	 * Sets sprite's x coordinate
	 * 
	 * @param value
	 */
	public final void setX(int value){
		this.position.x = value;
	}

	/**
	 * Sets sprite's y coordinate
	 * 
	 * @param value
	 */
	public final void setY(int value){
		this.position.y = value;
	}

	/**
	 * Gets sprite's x position
	 * 
	 * @return Sprite x position
	 */
	public final int getX(){
		return this.position.x;
	}

	/**
	 * Gets sprite's y position
	 * 
	 * @return Sprite y position
	 */
	public final int getYPos(){
		return this.position.y;
	}

	/**
	 * Gets sprite's type
	 * 
	 * @return Passes back type indicator value
	 */
	@Override
	public final short getType() {
		return this.attributes[4];
	}

	/**
	 * Gets sprite's y position
	 * 
	 * @return Sprite y position
	 */
	@Override
	public short getY() {
		return (short) this.position.y;
	}

    ///// /// <- GRID TERRAIN & OBJECT COORDINATES -> //// /////
    /**
	 * Moves the sprite by a direction code (0..7), or by (speedX, speedY)
	 * kept inside the screen when the code is -1. An axis whose target the
	 * screen reports as blocked is left unchanged, unless the type is 100.
	 * 
	 * @param commandType
	 *            Direction code, or -1 for a free move
	 * @return false only when both axes were blocked
	 */
	public final boolean moveByDirection(int commandType, int speedX, int speedY) {
		// 8 is used only by a free move whose target is at or above the top edge.
		int targetY = 8;
		int position_X = this.position.x;
		int position_Y = this.position.y;
		int targetX;

		if (commandType != -1) {
			switch (commandType) {
				case 0: {
					// Direction moves skip a step that would reach an edge instead of clamping it.
					// For example, x=5 with a step of 8 stays at 5.
					if (position_X > speedX) {
						targetX = position_X - speedX;
					} else {
						targetX = position_X;
					}
					targetY = position_Y;
					break;
				}
				case 1: {
					// A step right is taken only while x < width - step.
					if (position_X < GameCanvas.game.map.getPixelWidth() - speedX) {
						targetX = position_X + speedX;
					} else {
						targetX = position_X;
					}
					targetY = position_Y;
					break;
				}
				case 2: {
					if (position_Y > speedY) {
						targetY = position_Y - speedY;
					} else {
						targetY = position_Y;
					}
					targetX = position_X;
					break;
				}
				case 3: {
					if (position_Y < GameCanvas.game.map.getPixelHeight() - speedY) {
						targetY = position_Y + speedY;
					} else {
						targetY = position_Y;
					}
					targetX = position_X;
					break;
				}
				case 4: {
					if (position_Y > speedY) {
						targetY = position_Y - speedY;
					} else {
						targetY = position_Y;
					}
					if (position_X > speedX) {
						targetX = position_X - speedX;
					} else {
						targetX = position_X;
					}
					break;
				}
				case 5: {
					if (position_Y > speedY) {
						targetY = position_Y - speedY;
					} else {
						targetY = position_Y;
					}
					if (position_X < GameCanvas.game.map.getPixelWidth() - speedX) {
						targetX = position_X + speedX;
					} else {
						targetX = position_X;
					}
					break;
				}
				case 6: {
					if (position_Y < GameCanvas.game.map.getPixelHeight() - speedY) {
						targetY = position_Y + speedY;
					} else {
						targetY = position_Y;
					}
					if (position_X > speedX) {
						targetX = position_X - speedX;
					} else {
						targetX = position_X;
					}
					break;
				}
				case 7: {
					if (position_Y < GameCanvas.game.map.getPixelHeight() - speedY) {
						targetY = position_Y + speedY;
					} else {
						targetY = position_Y;
					}
					if (position_X < GameCanvas.game.map.getPixelWidth() - speedX) {
						targetX = position_X + speedX;
					} else {
						targetX = position_X;
					}
					break;
				}
				default: {
					targetY = position_Y;
					targetX = position_X;
					break;
				}
			}
		} else {
			// A free move clamps to 8 units inside each edge. For example, with width 240, x=235
			// plus 10 becomes 232, and x=3 minus 5 becomes 8.
			targetX = position_X + speedX;
			int nextY = position_Y + speedY;
			if (targetX <= 0) {
				targetX = 8;
			} else if (targetX >= GameCanvas.game.map.getPixelWidth()) {
				targetX = (short) (GameCanvas.game.map.getPixelWidth() - 8);
			}
			// a target at or above the top edge keeps the default of 8
			if (nextY > 0) {
				if (nextY >= GameCanvas.game.map.getPixelHeight()) {
					targetY = (short) (GameCanvas.game.map.getPixelHeight() - 8);
				} else {
					targetY = nextY;
				}
			}
		}

		boolean isCollidingX;
		boolean isCollidingY;
		// Type 100 skips the blocking check and always moves.
		if (this.attributes[4] != 100) {
			if (position_X != targetX) {
				// Each axis is tested with the other axis's old coordinate, so a diagonal move
				// blocked on one axis still slides along the other.
				isCollidingX = GameCanvas.game.map.isBlocked(targetX, position_Y);
			} else {
				isCollidingX = false;
			}
			if (position_Y != targetY) {
				isCollidingY = GameCanvas.game.map.isBlocked(position_X, targetY);
			} else {
				isCollidingY = false;
			}
		} else {
			isCollidingY = false;
			isCollidingX = false;
		}
		if (!isCollidingX) {
			this.setX(targetX);
		}
		if (!isCollidingY) {
			this.setY(targetY);
		}
		// An axis that does not move counts as unblocked, so a call that moves nothing returns
		// true.
		return !isCollidingX || !isCollidingY;
	}

	public final boolean moveByAngle(short direction, int speed,
			int verticalSpeed) {
		int position_X = this.position.x;
		int position_Y = this.position.y;
		// direction is in degrees. Truncation to int rounds toward zero, so a step of 2.7 moves 2
		// and a step of -2.7 moves -2.
		double angle = direction * Math.PI / 180;
		int targetX;
		if (position_X < GameCanvas.game.map.getPixelWidth() - Math.cos(angle)* speed && Math.cos(angle) > 0 || Math.cos(angle) < 0 && position_X + Math.cos(angle)* speed > 0) {
			targetX = (int) (position_X + Math.cos(angle)* speed);
		} else {
			targetX = position_X;
		}
		int targetY;
		if (position_Y < GameCanvas.game.map.getPixelHeight() - Math.sin(angle)* verticalSpeed && Math.sin(angle) > 0 || Math.sin(angle) < 0 && position_Y + Math.sin(angle)* verticalSpeed > 0) {
			// The vertical step uses verticalSpeed, while the horizontal step uses speed.
			targetY = (int) (Math.sin(angle)* verticalSpeed + position_Y);
		} else {
			targetY = position_Y;
		}
		// Starting as false also covers type 100, where no check is made.
		boolean isCollidingX = false;
		boolean isCollidingY;

		if (this.attributes[4] != 100) {
			if (position_X != targetX) {
				isCollidingX = GameCanvas.game.map.isBlocked(targetX, position_Y);
			}
			if (position_Y != targetY) {
				isCollidingY = GameCanvas.game.map.isBlocked(position_X, targetY);
			} else {
				isCollidingY = false;
			}
		} else {
			isCollidingY = false;
		}
		if (!isCollidingX) {
			this.setX(targetX);
		}
		if (!isCollidingY) {
			this.setY(targetY);
		}
		return !isCollidingX || !isCollidingY;
	}

	/**
	 * Returns the flag read from the sprite's resource entry at init;
	 * while set, the animation does not step.
	 * 
	 * @return the stored flag
	 */
	public final boolean isStationary() {
		return this.frozen;
	}

	/**
	 * Determines whether a sprite is at the first tick of its first frame
	 * 
	 * @return True if both animation range slots are 0
	 */
	public boolean isIdle() {
		return animRange[0] == 0 && animRange[1] == 0;
	}

	/**
	 * Returns this sprite's boolean-flag set
	 * 
	 * @return flag set as is
	 */
	public final FlagSet getFlagSet() {
		return this.flags;
	}

	/**
	 * Gets the code of the current animation
	 * @return code of the current animation
	 */
	public final byte getAnimationCode(){
		return getLevelData().getAnimationCode(attributes[7]);
	}

	public final byte getAnimationFlags(){
		return getLevelData().getAnimationFlags(attributes[7]);
	}

	public final byte getAnimationValue(){
		return getLevelData().getAnimationValue(attributes[7]);
	}

	public final boolean isPassable(){
            // This is true only on the first tick of a frame that carries the flag.
            return getLevelData().hasFrameFlag(attributes[7], animRange[0]) && animRange[1] == 0;
	}

	public final boolean isStill() {
		// This is true only on the first tick of a frame whose kind-2 rectangle is empty. It needs
		// an animation pack.
		return animRange[1] == 0 && getTileBounds().isEmpty();
	}

	public final boolean isNear(Positioned other) {
		// Only the vertical distance counts, and the limit of 20 is inclusive.
		return Math.abs(other.getY() - getY()) <= 20;
	}

	/**
	 * Steps the current animation, playing the frame's sound when a new frame begins.
	 */
	public void applyTile()
	{
		// Either the resource-entry freeze or flag 4096 stops stepping, and sound stops with it.
		if (!this.frozen && !this.flags.has(4096))
		{
			short currentTile = this.attributes[7];

			// A negative animation index means there is no animation to step.
			if (currentTile < 0)
			{
				return;
			}

			HeroSpec data = getLevelData();

			if (data != null)
			{
				// apply sound for tile
				short packId = this.attributes[6];
				short tile = currentTile;
				short frame = this.animRange[0];

				// Sound plays only on the first tick of a frame, so each frame plays its sound
				// once per visit. A negative lookup means the frame has no sound.
				if (this.animRange[1] == 0)
				{
					final short soundId = SoundManager.getInstance().getLookup(packId, tile, frame);

					if (soundId >= 0)
					{
						SoundManager.getInstance().playEffect(soundId);
					}
				}

				// step the frame range
				data.advanceFrame(currentTile, this.animRange);
			}
		}
	}
}
