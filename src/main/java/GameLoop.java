/*
 * Runs the game's timed update loop over the shared GameCanvas in game, picking the work for each
 * pass from game.state unless the game is paused, then sleeping 80 ms. In state 4 it advances
 * tick, spawns boats and the plane at intervals set by level, and steps the boats, soldiers, gun,
 * markers, grenades, plane and rocket one frame each. When the level's hit target is met and every
 * pool is idle, it raises level, refills spawnsLeft and reserve, and switches to screen 9, which
 * counts up and returns to screen 4. hitSoldiers and hitBoats test a point against live soldiers
 * and boats. recordEvent turns events into score and counters. game must be assigned before the
 * thread starts.
 */
import java.util.Random;

public final class GameLoop extends Thread {

    /**
     * Points added by recordEvent: 10 per soldier, 40 per plane, 5 per rocket or grenade event.
     */
    int score;
    /**
     * Zero-based level number, raised by one each time a level is cleared. The spawn switch has
     * cases 0 to 9 only, so from level 10 on no boats or planes are spawned.
     */
    int level;
    /**
     * Play-state frame counter. It runs 0 to 9999 and then back to 0, is reset to 0 at each new
     * level, and its low bits time the spawns.
     */
    int tick;
    /**
     * Read once at the top of every loop pass; once false, run leaves its loop before doing any
     * more work.
     */
    boolean running;
    int levelHits;
    /**
     * Boats still to launch this level. spawnBoat lowers it only when it fills a free slot, so the
     * level's boat count is exact.
     */
    int spawnsLeft;
    /**
     * Planes still available. spawnPlane does nothing while it is 0 or less, recordEvent(1) lowers
     * it, and each new level sets it to level - 1.
     */
    int reserve;
    /**
     * Per-kind event counts, raised together with score in recordEvent.
     */
    int planeKills;
    int rocketHits;
    int grenadeHits;
    int soldierHits;
    /**
     * Shared canvas whose pools, screen state and pause flag run reads and writes on every pass.
     */
    GameCanvas game;

    public GameLoop() {
        // Stays true until cleared, so run keeps looping.
        running = true;
        new Random();
        level = 0;
        tick = 0;
        // The first level starts with three boats to spawn and no planes in reserve, so
        // spawnPlane does nothing until a level-up sets reserve above zero.
        spawnsLeft = 3;
        reserve = 0;
        score = 0;
        planeKills = 0;
        rocketHits = 0;
        grenadeHits = 0;
        soldierHits = 0;
    }

    /**
     * Each pass does one step for the current screen and then sleeps. While game.paused is set,
     * nothing changes, but the 80 ms sleep still runs.
     */
    public final void run()
    {
        // Without a canvas there is nothing to step, so the thread ends at once.
        if(game == null)
            return;
        do
        {
            if(!running)
                break;
            if(!game.paused)
                switch(game.state)
                {
                // Loading screen: loadProgress counts from 0 to 21, one per pass. On the next pass
                // it is reset and the screen is switched to 11111, which takes about 22 passes, or
                // 1.76 s at 80 ms each.
                case 1: // '\001'
                {
                    if(game.loadProgress > 20)
                    {
                        game.loadProgress = 0;
                        sendCommand(1, 11111);
                    }
                    else
                    {
                        game.loadProgress++;
                    }
                    break;
                }

                case 2: // '\002'
                {
                    // Keeps sound 0 in step with the menu's sound switch on every pass of this
                    // screen.
                    if(game.menu.soundOn)
                        game.playSound(0);
                    else
                        game.stopSound(0);
                    break;
                }

                case 4: // '\004'
                    if(!game.paused)
                    {
                        // Wrapping at 9999 keeps tick bounded. Value 0 passes every mask test, so
                        // the wrap also counts as a spawn tick.
                        if(tick >= 9999)
                            tick = 0;
                        else
                            tick++;
                        // A level lasts until levelHits, the soldiers hit in it, reaches
                        // 25 + 25*level, for example 25 on level 0 and 100 on level 3.
                        if(levelHits >= 25 + (level * 25))
                        {
                            // The level ends only once nothing is left on screen
                            boolean flag;
                            // If the plane or the rocket is still active, the scans are skipped.
                            // Otherwise the grenades, boats and soldiers are checked in turn, and
                            // each scan stops at the first active item.
                            if(game.planes.state == 0 && game.rockets.state == 0)
                            {
                                flag = true;
                                for(int i = 0; i < 4; i++)
                                    if(game.weapons.grenades[i].state != 0)
                                    {
                                        flag = false;
                                        break;
                                    }

                                if(flag)
                                {
                                    flag = true;
                                    for(int j = 0; j < 4; j++)
                                    {
                                        if(game.boats.items[j].state == 0)
                                            continue;
                                        flag = false;
                                        break;
                                    }

                                    if(flag)
                                    {
                                        flag = true;
                                        for(int k = game.soldiers.items.length - 1; k >= 0; k--)
                                        {
                                            if(game.soldiers.items[k].state == 0)
                                                continue;
                                            flag = false;
                                            break;
                                        }

                                    }
                                }
                            } else
                            {
                                flag = false;
                            }
                            if(flag)
                            {
                                tick = 0;
                                levelHits = 0;
                                level++;
                                // Worked values: going to level 1 gives spawnsLeft 50/9 + 1 = 6
                                // and reserve 0. Level 2 gives 75/9 + 1 = 9 and reserve 1. Level 3
                                // gives 100/9 + 1 = 12 and reserve 2.
                                spawnsLeft = (25 * (level + 1)) / 9 + 1;
                                reserve = level - 1;
                                // Switches to screen 9 and, inside sendCommand, resets
                                // loadProgress so that the screen-9 count starts from 0.
                                sendCommand(4, 9);
                            }
                        } else
                        {
                            // A mask of 0x3f fires a spawn every 64 ticks, 0x1f every 32 and 0xf
                            // every 16. The plane masks 0xff and 0x7f fire every 256 and 128
                            // ticks. Each spawn still depends on spawnsLeft, reserve and free
                            // slots.
                            switch(level)
                            {
                            case 0: // '\0'
                                if((tick & 0x3f) == 0)
                                    spawnBoat();
                                break;

                            case 1: // '\001'
                                if((tick & 0x1f) == 0)
                                    spawnBoat();
                                break;

                            case 2: // '\002'
                                if((tick & 0x1f) == 0)
                                    spawnBoat();
                                if((tick & 0xff) == 0)
                                    spawnPlane();
                                break;

                            case 3: // '\003'
                                if((tick & 0x1f) == 0)
                                    spawnBoat();
                                if((tick & 0x7f) == 0)
                                    spawnPlane();
                                break;

                            case 4: // '\004'
                                if((tick & 0xf) == 0)
                                    spawnBoat();
                                if((tick & 0x7f) == 0)
                                    spawnPlane();
                                break;

                            case 5: // '\005'
                                if((tick & 0xf) == 0)
                                    spawnBoat();
                                if((tick & 0x7f) == 0)
                                    spawnPlane();
                                break;

                            case 6: // '\006'
                            case 7: // '\007'
                            case 8: // '\b'
                            case 9: // '\t'
                                if((tick & 0xf) == 0)
                                    spawnBoat();
                                if((tick & 0x7f) == 0)
                                    spawnPlane();
                                break;
                            }
                        }
                        // Steps all four boat slots in slot order. Idle slots, in state 0, match
                        // no case.
                        ObjectPool objectpool = game.boats;
                        for(int l = 0; l < 4; l++)
                        {
                            Actor actor = objectpool.items[l];
                            // Boat life cycle. State 1 moves x toward targetX.
                            // States 2 and 3 wait 4 and 6 ticks. State 4 pushes y up to
                            // 161. State 5 drops soldiers until none are aboard. State 6 pulls
                            // y back to the slot's start value. State 7 leaves the screen
                            // and frees the slot.
                            switch(actor.state)
                            {
                            case 1: // '\001'
                                // Moves one pixel per tick until within 2 of targetX. For example,
                                // slot 0 starts at x -29 with targetX 45 and stops at x 43 after
                                // 72 ticks.
                                if(Math.abs(actor.x - actor.targetX) > 2)
                                {
                                    if(actor.x > actor.targetX)
                                    {
                                        actor.x--;
                                    } else
                                    {
                                        actor.x++;
                                    }
                                } else
                                {
                                    // Advances the facing frame by one, for example 0 to 1 for a
                                    // boat that started on the left.
                                    actor.frame++;
                                    actor.state = 2;
                                }
                                break;

                            case 2: // '\002'
                                if(actor.timer < 3)
                                {
                                    actor.timer++;
                                } else
                                {
                                    actor.state = 3;
                                    actor.frame = 2;
                                    actor.timer = 0;
                                }
                                break;

                            case 3: // '\003'
                                if(actor.timer < 5)
                                {
                                    actor.timer++;
                                } else
                                {
                                    actor.state = 4;
                                }
                                break;

                            case 4: // '\004'
                                // The start y is 161 - 6*slot, so slot 0 is already at 161 and
                                // leaves state 4 at once, while slot 3 starts at 143 and climbs
                                // for 18 ticks.
                                if(actor.y >= 161)
                                {
                                    actor.state = 5;
                                    actor.frame = 6;
                                    actor.timer = 0;
                                } else
                                {
                                    actor.y++;
                                }
                                break;

                            case 5: // '\005'
                                // Wraps at 999 so the timer stays bounded while the boat waits to
                                // unload.
                                if(actor.timer >= 999)
                                    actor.timer = 0;
                                else
                                    actor.timer++;
                                // The timer is 0 on entering state 5, so drops happen at timer 4,
                                // 8 and so on. Nine soldiers aboard take 36 ticks when the pool
                                // has room.
                                if((actor.timer & 3) == 0)
                                {
                                    ItemPool itempool = actor.soldiers;
                                    // Drop position worked example: x = 100 with 5 aboard gives 86 +
                                    // (5 % 3)*10 = 106. The count term moves successive drops across
                                    // three lanes, 10 apart.
                                    int dropX = (actor.x - 14) + (actor.soldiersAboard % 3) * 10;
                                    boolean dropped = false;
                                    // Holds when count is below the array length. Live soldiers
                                    // sit packed at indices 0 to count-1, so items[count] is the
                                    // next free sprite. When the pool is full, nothing drops and
                                    // soldiersAboard is unchanged, so the boat waits for a slot.
                                    if(itempool.count <= -1 + itempool.items.length)
                                    {
                                        Sprite spawned = itempool.items[itempool.count];
                                        // nextInt can be negative, and Java's % keeps the sign of
                                        // the dividend, so direction is one of -2 to 2. This
                                        // becomes the sideways step, and 0 means straight down.
                                        int direction = itempool.random.nextInt() % 3;
                                        int slot = itempool.count;
                                        int spawnX = dropX;
                                        Sprite spawnedSprite = spawned;
                                        // The stored index lets the removal code in state 21 find
                                        // and shift this sprite's slot.
                                        spawned.index = slot;
                                        spawnedSprite.originX = spawnX;
                                        spawnedSprite.x = spawnX;
                                        // 166 is the depth at which the frame formula in soldier
                                        // state 1 gives frame 0.
                                        spawned.y = 166;
                                        spawned.dir = direction;
                                        spawned.timer = 0;
                                        spawned.frame = 0;
                                        spawned.state = 1;
                                        itempool.count++;
                                        dropped = true;
                                    }
                                    if(dropped)
                                    {
                                        // Lowered only after a soldier was actually placed, so
                                        // none are lost when the pool is full.
                                        actor.soldiersAboard--;
                                        if(actor.soldiersAboard == 0)
                                        {
                                            actor.state = 6;
                                            actor.frame = 3;
                                            actor.timer = 0;
                                        }
                                    }
                                }
                                break;

                            case 6: // '\006'
                                // 95 - slot*6 + 66 matches the starting y set in
                                // spawnBoat for this slot.
                                // For example, slot 2 returns to 149.
                                if(actor.y <= 95 - actor.slot * 6 + 66)
                                {
                                    int side = actor.slot;
                                    actor.state = 7;
                                    // Slots 0 and 2 came in from the left and are sent back left,
                                    // and slots 1 and 3 go back right.
                                    switch(side)
                                    {
                                    case 0: // '\0'
                                    case 2: // '\002'
                                        actor.frame = 4;
                                        break;

                                    case 1: // '\001'
                                    case 3: // '\003'
                                        actor.frame = 0;
                                        break;
                                    }
                                } else
                                {
                                    actor.y--;
                                }
                                break;

                            case 7: // '\007'
                                // A boat is freed only once it is past x -30 or x 206. A
                                // right-bound boat, in slot 1 or 3, leaves by crossing 206.
                                if(actor.x < -30 || actor.x > 206)
                                {
                                    actor.state = 0;
                                } else
                                {
                                    int side = actor.slot;
                                    switch(side)
                                    {
                                    case 0: // '\0'
                                    case 2: // '\002'
                                        actor.frame = 4;
                                        actor.x--;
                                        break;

                                    case 1: // '\001'
                                    case 3: // '\003'
                                        actor.frame = 0;
                                        actor.x++;
                                        break;
                                    }
                                }
                                break;
                            }
                        }

                        ItemPool soldierPool = game.soldiers;
                        // The loop walks backward because the removal in state 21 shifts later
                        // items down. Every item not yet visited sits below the removed one and
                        // keeps its position, so none is skipped.
                        for(int l1 = -1 + soldierPool.items.length; l1 >= 0; l1--)
                        {
                            Sprite sprite = soldierPool.items[l1];
                            int shotX;
                            int shotY;
                            Sprite soldier;
                            Sprite shooter;
                            EnemyPool shooterPool;
                            int startX;
                            boolean fired;
                            switch(sprite.state)
                            {
                            case 1: // '\001'
                                // The counter wraps at 999 so it stays bounded. Its low bit halves
                                // the walking speed.
                                if(sprite.counter == 999)
                                    sprite.counter = 0;
                                else
                                    sprite.counter++;
                                // Moves every second tick: one pixel down and direction pixels
                                // sideways. The direction flips when the sprite is 30 or more from
                                // originX or leaves x 20 to 220.
                                if((sprite.counter & 1) == 0)
                                {
                                    sprite.y++;
                                    sprite.x += sprite.dir;
                                    if(Math.abs(sprite.x - sprite.originX) >= 30 || sprite.x < 20 || sprite.x > 220)
                                        sprite.dir = -sprite.dir;
                                }
                                // timer cycles 0, 1, 2, 3 while walking.
                                if(sprite.timer >= 3)
                                    sprite.timer = 0;
                                else
                                    sprite.timer++;
                                soldier = sprite;
                                // The frame grows with depth: y 166 gives 0, 191 gives 1, 216
                                // gives 2 and 241 or more gives 3, clamped to 0 to 3. hitSoldiers
                                // picks its box size from this frame.
                                sprite.frame = (soldier.y - 166) / 25;
                                if(soldier.frame < 0)
                                    soldier.frame = 0;
                                if(sprite.frame > 3)
                                    soldier.frame = 3;
                                // Starting from 166, one pixel every second tick reaches 266 after
                                // 200 ticks. The soldier then stops walking and starts its wait
                                // and shoot cycle.
                                if(sprite.y >= 266)
                                {
                                    sprite.state = 2;
                                    sprite.counter = 0;
                                }
                                break;

                            case 2: // '\002'
                                // counter counts from 0 up to 11, so the wait lasts 12 passes
                                // before shooting.
                                if(sprite.counter > 10)
                                {
                                    sprite.counter = 0;
                                    sprite.state = 3;
                                    sprite.timer = 7;
                                } else
                                {
                                    sprite.counter++;
                                }
                                break;

                            case 3: // '\003'
                                // After the wait, a grenade is placed in the first idle slot of
                                // the owner's grenade array, 26 pixels above the soldier, with
                                // speed 1.
                                if(sprite.counter > 8)
                                {
                                    shooter = sprite;
                                    shooterPool = sprite.owner;
                                    shotX = shooter.x;
                                    shotY = shooter.y - 26;
                                    startX = shotX;
                                    EnemyPool targetPool = shooterPool;
                                    fired = false;
                                    for(int i2 = 0; i2 < 4; i2++)
                                        if(targetPool.grenades[i2].state == 0)
                                        {
                                            SpriteState shot = targetPool.grenades[i2];
                                            int slotY = shotY;
                                            int slotX = startX;
                                            SpriteState freeSlot = shot;
                                            shot.xPos = slotX;
                                            freeSlot.yPos = slotY;
                                            freeSlot.frame = 0;
                                            freeSlot.timer = 0;
                                            shot.state = 1;
                                            freeSlot.speed = 1;
                                            fired = true;
                                            // Setting i2 to 999 ends the search after the first
                                            // free slot, so each shot uses one grenade.
                                            i2 = 999;
                                        }

                                    // With no free slot, state and counter stay as they are. The
                                    // counter test keeps passing, so the throw is retried every
                                    // tick.
                                    if(fired)
                                    {
                                        shooter.counter = 0;
                                        shooter.state = 4;
                                        shooter.timer = 8;
                                    }
                                } else
                                {
                                    sprite.counter++;
                                }
                                break;

                            case 4: // '\004'
                                // A short cooldown, then back to state 2. States 2, 3 and 4 repeat
                                // until the soldier is hit.
                                if(sprite.counter > 5)
                                {
                                    sprite.counter = 0;
                                    sprite.state = 2;
                                    sprite.timer = 3;
                                } else
                                {
                                    sprite.counter++;
                                }
                                break;

                            // State 20 is set by hitSoldiers. This starts the death animation,
                            // timer 4 to 6, advancing every second tick.
                            case 20: // '\024'
                                sprite.timer = 4;
                                sprite.state = 21;
                                sprite.counter = 0;
                                break;

                            case 21: // '\025'
                                sprite.counter++;
                                // timer rises from 4 to 6 on every second pass, and on the pass
                                // after that the sprite is removed, about 6 passes after state 21
                                // begins.
                                if((sprite.counter & 1) == 0)
                                    if(sprite.timer < 6)
                                    {
                                        sprite.timer++;
                                    } else
                                    {
                                        // Remove the sprite by shifting the rest of the pool down
                                        sprite.state = 0;
                                        ItemPool owningPool = sprite.pool;
                                        int removedIndex = sprite.index;
                                        ItemPool pool = owningPool;
                                        // The removal code counts on a 30-slot pool. Each later
                                        // sprite moves down one place and its index is lowered to
                                        // match, and slot 29 gets a new idle sprite. Lowering
                                        // count keeps the live soldiers packed at 0 to count-1.
                                        for(int j3 = removedIndex; j3 < 29; j3++)
                                        {
                                            pool.items[j3] = pool.items[j3 + 1];
                                            pool.items[j3].index--;
                                        }

                                        pool.items[29] = new Sprite(pool.owner, pool);
                                        pool.count--;
                                    }
                                break;
                            }
                        }

                        Player2 gun = game.gun;
                        // Phase 0 fires the gun while autoFire is set. Phase 2 goes on to 3
                        // and then back to 0, a two-tick pause.
                        switch(gun.phase)
                        {
                        case 0: // '\0'
                            if(gun.autoFire)
                                gun.fire();
                            break;

                        case 2: // '\002'
                            gun.phase++;
                            break;

                        case 3: // '\003'
                            gun.phase = 0;
                            break;
                        }
                        // The direction comes from the keys. Steps of 4 or 3 are undone
                        // when they overshoot, so targetX stays within 0..240 and targetY
                        // within 25..266.
                        switch(gun.direction)
                        {
                        // Directions 1 and 2 move targetX by 4 pixels, and 3 and 4 move targetY by
                        // 3. A step past the limit is undone rather than clamped, so from targetX
                        // 2, moving left tries -2 and stays at 2.
                        case 1: // '\001'
                            gun.targetX -= 4;
                            if(gun.targetX < 0)
                                gun.targetX += 4;
                            break;

                        case 3: // '\003'
                            gun.targetY -= 3;
                            if(gun.targetY < 25)
                                gun.targetY += 3;
                            break;

                        case 4: // '\004'
                            gun.targetY += 3;
                            if(gun.targetY > 266)
                                gun.targetY -= 3;
                            break;

                        case 2: // '\002'
                            gun.targetX += 4;
                            if(gun.targetX > 240)
                                gun.targetX -= 4;
                            break;
                        }
                        // Steps the five marker slots, and kind 0 means free. Each active marker's
                        // frame goes up once per tick. Kinds 1 and 2 expire once the frame passes
                        // 3, kind 3 once it passes 10, kind 4 after a single tick, and kind 5
                        // gains an extra frame per tick until 10.
                        SpritePool spritepool = game.markers;
                        for(int idx = 0; idx < 5; idx++)
                            if(spritepool.sprites[idx].kind != 0)
                            {
                                Sprite2 effect = spritepool.sprites[idx];
                                Sprite2 current = effect;
                                effect.frame++;
                                switch(current.kind)
                                {
                                case 1: // '\001'
                                case 2: // '\002'
                                    if(current.frame > 3)
                                        current.kind = 0;
                                    break;

                                case 3: // '\003'
                                    if(current.frame > 10)
                                        current.kind = 0;
                                    break;

                                case 5: // '\005'
                                    if(current.frame < 10)
                                        current.frame++;
                                    else
                                        current.kind = 0;
                                    break;

                                case 4: // '\004'
                                    current.kind = 0;
                                    break;
                                }
                            }

                        // Steps the four grenade slots, and state 0 means free.
                        EnemyPool weaponPool = game.weapons;
                        for(int w = 0; w < 4; w++)
                            if(weaponPool.grenades[w].state != 0)
                            {
                                SpriteState spritestate = weaponPool.grenades[w];
                                // Shot phases. Phase 1 charges for 6 ticks. Phase 2 drifts toward
                                // x 88 and accelerates, since each step is speed/2 and speed grows
                                // by one. Phase 3 or 4 plays the burst. Phase 0 frees the slot.
                                switch(spritestate.state)
                                {
                                case 1: // '\001'
                                    spritestate.timer++;
                                    if(spritestate.timer > 5)
                                    {
                                        spritestate.frame = 1;
                                        spritestate.state = 2;
                                        spritestate.timer = 0;
                                    }
                                    break;

                                case 2: // '\002'
                                    // Cycles the flight frame through 1, 2 and 3.
                                    spritestate.frame = (spritestate.timer % 3) + 1;
                                    spritestate.timer++;
                                    // Moves 2 pixels toward x 88 each tick. At 88 the grenade
                                    // moves right, so it then swings between 88 and 90.
                                    if(spritestate.xPos > 88)
                                        spritestate.xPos -= 2;
                                    else
                                        spritestate.xPos += 2;
                                    // Before falling past y 318, the grenade moves down speed/2
                                    // each tick. Speeds 1, 2, 3 and 4 give steps of 0, 1, 1 and 2.
                                    // On the final tick the burst starts and the game's impact is
                                    // triggered through the owner.
                                    if(spritestate.yPos > 318)
                                    {
                                        spritestate.state = 3;
                                        spritestate.frame = 0;
                                        spritestate.owner.game.impact();
                                    } else
                                    {
                                        spritestate.yPos += spritestate.speed >> 1;
                                        spritestate.speed++;
                                    }
                                    break;

                                case 3: // '\003'
                                    if(spritestate.frame < 6)
                                        spritestate.frame++;
                                    else
                                        spritestate.state = 0;
                                    break;

                                // State 4 is not entered in this loop. It plays a longer burst, to
                                // frame 8, before the slot is freed.
                                case 4: // '\004'
                                    if(spritestate.frame < 8)
                                        spritestate.frame++;
                                    else
                                        spritestate.state = 0;
                                    break;
                                }
                            }

                        Turret turret = game.planes;
                        int planeX;
                        Actor2 weapon;
                        Turret climbing;
                        Turret returning;
                        Actor2 rocket;
                        switch(turret.state)
                        {
                        // The plane descends one pixel per tick, and its level band is 0 above y
                        // 20, 1 above y 50 and 2 below. After passing y 60, about 61 ticks from y
                        // 0, it turns to climb and drops the rocket if the rocket is idle.
                        case 1: // '\001'
                            climbing = turret;
                            if(turret.y < 20)
                                climbing.level = 0;
                            else
                            if(climbing.y < 50)
                                climbing.level = 1;
                            else
                                climbing.level = 2;
                            if(turret.y > 60)
                            {
                                turret.state = 2;
                                weapon = turret.rocket;
                                planeX = turret.x;
                                int dropY = turret.y;
                                int dropX = planeX;
                                Actor2 launched = weapon;
                                if(weapon.state == 0)
                                {
                                    launched.posX = dropX;
                                    // The rocket's vertical position is twice the plane's y, so a
                                    // drop at y 61 starts at posY 122.
                                    launched.posY = dropY * 2;
                                    launched.state = 1;
                                    launched.angle = 1;
                                    launched.timer = 0;
                                }
                            } else
                            {
                                turret.y++;
                            }
                            break;

                        case 2: // '\002'
                            returning = turret;
                            // Climbs 2 pixels per tick. From y 61 it passes 59, 57 and so on down
                            // to -1, and becomes idle on the next tick.
                            if(returning.y < 0)
                                returning.state = 0;
                            else
                                returning.y -= 2;
                            break;
                        }
                        rocket = game.rockets;
                        switch(rocket.state)
                        {
                        case 1: // '\001'
                            // Each tick the rocket falls by angle and angle grows by one, so it
                            // accelerates: 122, 123, 125, 128 and so on. After passing posY 400 it
                            // starts the burst and triggers the owner's impact.
                            if(rocket.posY > 400)
                            {
                                rocket.state = 2;
                                rocket.owner.impact();
                            } else
                            {
                                rocket.posY += rocket.angle;
                            }
                            rocket.angle++;
                            break;

                        case 2: // '\002'
                            if(rocket.timer < 6)
                                rocket.timer++;
                            else
                                rocket.state = 0;
                            break;

                        // State 3 is not set in this method. It runs a 10-tick burst against state
                        // 2's 6 ticks.
                        case 3: // '\003'
                            if(rocket.timer < 10)
                                rocket.timer++;
                            else
                                rocket.state = 0;
                            break;
                        }
                    }
                    break;

                case 9: // '\t'
                    // Screen 9 counts loadProgress up to 30, starting from the reset in
                    // sendCommand, then returns to the play screen 4.
                    if(game.loadProgress < 30)
                    {
                        game.loadProgress++;
                    } else
                    {
                        sendCommand(9, 4);
                    }
                    break;
                }
            try
            {
                // The sleep runs on every pass, whatever the screen, and sets the game speed to
                // about one step per 80 ms plus the work time. An interrupt is printed and the
                // loop carries on.
                Thread.sleep(80L);
            }
            catch(InterruptedException interruptedexception)
            {
                interruptedexception.printStackTrace();
            }
        } while(true);
    }

    /**
     * Only the second argument is read. Switching to 9 first clears loadProgress so the screen-9
     * count starts from 0, and then the canvas is asked to show that screen.
     */
    final void sendCommand(int i, int j)
    {
        switch(j)
        {
        case 9: // '\t'
            game.loadProgress = 0;
            break;
        }
        game.setScreen(j);
    }

    /**
     * Tests point (i, j) against the 30 soldier slots in order, using a box sized by the soldier's
     * frame. At the first hit, the soldier is put into state 20 and recordEvent(0) adds 10 points.
     * Soldiers in states 20 and 21 match no case, so they cannot be hit twice.
     */
    final boolean hitSoldiers(int i, int j)
    {
        boolean hit = false;
        boolean found = false;
        ItemPool itempool = game.soldiers;
        int targetY = j;
        int targetX = i;
        ItemPool pool = itempool;
        for(int n = 0; n < 30; n++)
        {
            if(pool.items[n].state != 0)
            {
                Sprite sprite = pool.items[n];
                int y = targetY;
                int x = targetX;
                Sprite candidate = sprite;
                hit = false;
                switch(candidate.state)
                {
                case 1: // '\001'
                case 2: // '\002'
                case 3: // '\003'
                case 4: // '\004'
                    // The box centre is lifted and widened for deeper frames. For example, a frame
                    // 2 soldier at (100, 216) is tested around (100, 200) with half-sizes 6 and
                    // 14, so it covers x 94 to 106 and y 186 to 214.
                    switch(candidate.frame)
                    {
                    case 0: // '\0'
                        hit = Sprite.overlaps(x, y, candidate.x, candidate.y - 12, 4, 9);
                        break;

                    case 1: // '\001'
                        hit = Sprite.overlaps(x, y, candidate.x, candidate.y - 14, 5, 12);
                        break;

                    case 2: // '\002'
                        hit = Sprite.overlaps(x, y, candidate.x, candidate.y - 16, 6, 14);
                        break;

                    case 3: // '\003'
                        hit = Sprite.overlaps(x, y, candidate.x, candidate.y - 21, 8, 16);
                        break;
                    }
                    break;
                }
                if(hit)
                    candidate.state = 20;
                // found follows the latest live soldier's result, and the loop stops right after a
                // hit, so a true value is never overwritten.
                found = hit;
            }
            if(found)
                n = 999;
        }

        boolean result = found;
        if(found)
            recordEvent(0);
        return result;
    }

    /**
     * Tests the point against live boats, using two boxes per boat frame. This method records no
     * event and does not change boat state.
     */
    final boolean hitBoats(int i, int j)
    {
        boolean flag = false;
        ObjectPool objectpool = game.boats;
        int targetY = j;
        int targetX = i;
        ObjectPool pool = objectpool;
        for(int n = pool.items.length - 1; n >= 0; n--)
        {
            if(pool.items[n].state != 0)
            {
                Actor actor = pool.items[n];
                int y = targetY;
                int x = targetX;
                Actor boat = actor;
                // Cleared for each live boat, so the result reflects only the boat being tested.
                flag = false;
                switch(boat.frame)
                {
                // Each frame uses two boxes. Frames 0 and 5 and frames 1 and 4 are mirror pairs,
                // with opposite x offsets. Frames 2 and 3 share the same upper box, 25 pixels
                // above the boat.
                case 0: // '\0'
                    if(Actor.isWithinRange(x, y, boat.x - 21, boat.y - 18, 5, 8))
                    {
                        flag = true;
                        break;
                    }
                    if(Actor.isWithinRange(x, y, boat.x, boat.y - 8, 25, 8))
                        flag = true;
                    break;

                case 1: // '\001'
                    if(Actor.isWithinRange(x, y, boat.x - 16, boat.y - 16, 7, 12))
                    {
                        flag = true;
                        break;
                    }
                    if(Actor.isWithinRange(x, y, boat.x + 5, boat.y - 11, 18, 10))
                        flag = true;
                    break;

                case 2: // '\002'
                    if(Actor.isWithinRange(x, y, boat.x, boat.y - 11, 18, 11))
                    {
                        flag = true;
                        break;
                    }
                    if(Actor.isWithinRange(x, y, boat.x + 1, boat.y - 25, 7, 5))
                        flag = true;
                    break;

                case 3: // '\003'
                    if(Actor.isWithinRange(x, y, boat.x + 1, boat.y - 8, 17, 13))
                    {
                        flag = true;
                        break;
                    }
                    if(Actor.isWithinRange(x, y, boat.x + 1, boat.y - 25, 7, 5))
                        flag = true;
                    break;

                case 4: // '\004'
                    if(Actor.isWithinRange(x, y, boat.x + 16, boat.y - 16, 7, 12))
                    {
                        flag = true;
                        break;
                    }
                    if(Actor.isWithinRange(x, y, boat.x - 5, boat.y - 11, 18, 10))
                        flag = true;
                    break;

                case 5: // '\005'
                    if(Actor.isWithinRange(x, y, boat.x + 21, boat.y - 18, 5, 8))
                    {
                        flag = true;
                        break;
                    }
                    if(Actor.isWithinRange(x, y, boat.x, boat.y - 8, 25, 8))
                        flag = true;
                    break;
                }
            }
            if(flag)
                n = -1;
        }

        return flag;
    }

    private void spawnBoat()
    {
        // Uses the first free boat slot. The slot number fixes the side, the lane (targetX =
        // 45 + 50*lane, for example lane 3 gives 195) and the starting y. spawnsLeft
        // drops only when a slot was free.
        if(spawnsLeft > 0)
        {
            ObjectPool objectpool = game.boats;
            boolean flag = false;
            for(int i = 0; i < 4; i++)
                if(objectpool.items[i].state == 0)
                {
                    Actor actor = objectpool.items[i];
                    int slot = i;
                    Actor spawned = actor;
                    actor.slot = slot;
                    // Worked starts: slot 0 from the left to lane 0 (target 45), slot 1 from the
                    // right to lane 3 (195), slot 2 from the left to lane 1 (95), slot 3 from the
                    // right to lane 2 (145). The starting y values are 161, 155, 149 and 143.
                    switch(slot)
                    {
                    case 0: // '\0'
                        spawned.x = -29;
                        spawned.frame = 0;
                        spawned.lane = 0;
                        break;

                    case 1: // '\001'
                        spawned.x = 269;
                        spawned.frame = 4;
                        spawned.lane = 3;
                        break;

                    case 2: // '\002'
                        spawned.x = -29;
                        spawned.frame = 0;
                        spawned.lane = 1;
                        break;

                    case 3: // '\003'
                        spawned.x = 269;
                        spawned.frame = 4;
                        spawned.lane = 2;
                        break;
                    }
                    spawned.targetX = 45 + (spawned.lane * 50);
                    spawned.y = 95 - (slot * 6) + 66;
                    spawned.state = 1;
                    // Each boat carries nine soldiers, which boat state 5 drops one at a time.
                    spawned.soldiersAboard = 9;
                    spawned.timer = 0;
                    flag = true;
                    // Setting i to 999 stops the search, so one call fills at most one slot.
                    i = 999;
                }

            if(flag)
                spawnsLeft--;
        }
    }

    /**
     * Launches the plane only when planes remain in reserve and the plane is idle. Its health is
     * set to 8 only if it was 0.
     */
    private void spawnPlane()
    {
        if(reserve > 0)
        {
            Turret turret = game.planes;
            // The plane always starts from x 88 at the top of the screen, y 0.
            int startX = 88;
            Turret plane = turret;
            if(turret.state == 0)
            {
                plane.x = startX;
                plane.y = 0;
                plane.level = 0;
                plane.state = 1;
                if(plane.health == 0)
                    plane.health = 8;
            }
        }
    }

    /**
     * Codes: 0 for a soldier, +10 points. 1 for a plane, +40 points and one less in reserve. 2 for
     * a rocket and 3 for a grenade, +5 points each. Any other code changes nothing.
     */
    final void recordEvent(int i)
    {
        switch(i)
        {
        case 0: // '\0'
            soldierHits++;
            score += 10;
            break;

        case 1: // '\001'
            reserve--;
            planeKills++;
            score += 40;
            break;

        case 2: // '\002'
            rocketHits++;
            score += 5;
            break;

        case 3: // '\003'
            grenadeHits++;
            score += 5;
            break;
        }
    }
}
