package game.unit;

import core.ArrayUtil;
import data.FacilityType;
import app.data.Person;

/**
 * A unit on the battle map, driven one decision per update() through a queue of int-array
 * commands.
 */
public final class BattleUnit
{
    /**
     * These statics are shared by every unit. The dish buffers are reused across calls rather than
     * reallocated.
     */
    private static ArrayUtil      game;
    private static Dish[]         candidates;
    private static int[][]        candidateScores;
    private static int[]          sharedIndices;


//**    Attributes.                ___________________________________________________________________________

    public int          count;
    public ralrarex.android.util.ObjectList  animation;
    public int          energy;
    public int          tileX;
    public int          tileY;
    public int          facing;
    public int          actionParam;
    public int          actionArg1;
    public int          actionArg2;
    public int          evasion;
    public int          facing2;
    public ralrarex.android.util.ObjectList  actionQueue;
    public Entity       attackState;
    public Dish         heldDish;
    public Dish         target;
    public Dish         lastTarget;
    public int          depth;
    public int          kind;
    private int         missCount;
    private int         idleTicks;
    private boolean     criticalHit;
    private boolean[]   slotChecks;
    public ralrarex.android.util.ObjectList  effects;
    private int         animFrame;
    private int         frame;
    private int         armor;
    private int         stepCounter;
    private int         busyFlag;
    private int         ammoCount;
    public int          bank;
    private int         actorIndex;
    private int         cooldownB;
    private int         cooldownC;
    private int         cooldownD;
    private int[]       game_bonusStats;
    public int          mode;
    public float        posX, posY;
    public int          colorSet;
    public int          flags;
    public int          frameIndex;
    public int          forcedSprite;
    public int          attack;
    public int          spriteId;
    public int          direction;
    public int          offsetX;
    public Unit2        carriedCard;
    public Unit2        handSprite;
    public Unit2        actor;
    public Unit2        backupRoute;
    public boolean      enabled;
    public int          damageTaken;
    public int          offsetY;
    public int          actionKind;
    public int          status;
    private float       costMap[][] = null;
    public int [][]     pathTable;
    private byte        phase;



    public final void update()
    {
        // Kind 8 is the state dispose() leaves, whose animation list is null.
        if(actionKind == 8) return;
        if(actionKind == 4) {
            if(actor == null) {
                reset();
                return;
            } else  armor++;
        }
        // In mode 1 the idle counter restarts whenever commands are queued or the kind is other
        // than 5.
        if(mode == 1 && (animation.size > 0 || actionKind != 5))   idleTicks = 0;
        // While any command is queued, no new decision is made. Kind 4 has already counted this
        // update in armor above.
        if(animation.size > 0) return;
        int k, len, xCor, yCor;
        Person pack = getType();
        if(mode == 1)
        {
            if(actionKind == 0 || actionKind == 5)
            {
                if(!planTurn()) {
                    relocate2();
                }
            }
            else    if(actionKind == 4)
            {
                if(actor == null)   reset();
                else {
                    boolean stackOver = false;
                    FacilityType type2 = actor.type;
                    if(type2.typeId == 14) {
                        // Type 14 waits until the game time reaches 68 before queueing and
                        // finishing.
                        if(68 <= game.getTime()) {
                            enqueueSeven(10 + ArrayUtil.random(20));
                            finishTurn();
                        }
                    } else {
                        // armor counts updates spent in kind 4, so the one-shot effects below fire
                        // on the update where it reaches 1.
                        if(armor == 1) {
                            if(actionArg1 < actor.slots.length && actor.slots[actionArg1].length > 0) {
                                // Only an actionArg1 that indexes an existing, non-empty slot is
                                // cleared.
                                actor.slots[actionArg1] = new int[]{};
                            }
                            criticalHit = false;
                                 if(type2.typeId==+30||type2.typeId==+29)   queueEffect(45, 25, 65);
                            else if(type2.typeId==+28)                 queueEffect(50, 30, 90);
                            else if(type2.typeId==+60)                 queueEffect(50, 30, 70);
                            else if(type2.typeId==+61)                 queueEffect(50, 30, 90);
                            else if(type2.typeId==+59)                 queueEffect(50, 30, 70);
                            else if(type2.typeId==+63)                 queueEffect(70, 40, 100);
                            else if(type2.typeId==+65)                 queueEffect(100, -1, 120);
                            else if(type2.typeId==+66)                 queueEffect(70, 40, 120);
                            else if(type2.typeId==+67)                 queueEffect(70, 40, 110);
                            else if(type2.typeId==+68)                 queueEffect(70, 40, 100);
                            else if(type2.typeId==+69)                 queueEffect(70, 40, 100);
                            else if(type2.typeId==+70)                 queueEffect(70, 40, 115);
                            else if(type2.typeId==+71)                 queueEffect(70, 40, 100);
                            else if(type2.typeId==+72)                 queueEffect(70, 40, 100);
                            else if(type2.typeId==+73)                 queueEffect(70, 40, 100);
                            else if(type2.typeId==+64)  {
                                int trapActiveChance = 20;
                                Person owner = getType();
                                if(owner.typeId == 37)          trapActiveChance = 50;
                                else if(owner.typeId == 42)     trapActiveChance = 80;
                                // The last value is 1 when random(100) is below the chance: 20 by
                                // default, 50 for owner type 37, 80 for type 42.
                                enqueueCommand(new int[] {23, 0, 170, 110, 50, (ArrayUtil.random(100) < trapActiveChance)?1:0});
                            }
                            // Setting stackOver skips planning on the same update the effect was
                            // queued.
                            stackOver = true;
                        }
                        if(stackOver == false) {
                            if(planTurn() == false) {
                                relocate2();
                            }
                        }
                    }
                }
            }
        }
        else if(mode == 0)
        {
            if(damageTaken == 0 && hasBackupRoute() == false)
            {
                if(carriedCard == null)
                {
                    actor = null;
                    if(actionKind==1) {
                        // The unit is removed, so nothing after this point may use it.
                        game.removeUnit(this);
                        return;
                    } else
                    {
                        // Type 6 and types already in knownTypes skip the extra sequence.
                        if(pack.typeId != 6 && 
                                game.knownTypes.indexOf(pack)==-1)
                        {
                            enqueueSeven(+2);
                            queueDelay(31, 10);
                            enqueueSeven(15);
                        }
                        setState(0);
                        queueRetreat();
                        queueHold2();
                        return;
                    }
                } else {
                    if(actionKind != 1)
                    {
                        Tile tile = game.map.tileAt(posX, posY);
                        // The unit leaves when the tile at its position is not held by
                        // carriedCard, or when the intent is 2.
                        if(!(tile != null && tile.getUnit() == carriedCard) || pack.intent == 2)
                        {
                            actor = null;
                            setState(0);
                            if(pack.intent == 2) {
                                enqueueSeven(+2);
                                queueDelay(30, 10);
                                enqueueSeven(15);
                            }
                            queueRetreat();
                            queueWaitTurns(1);
                            return;
                        }
                    }
                }
            }
            if(actionKind == 1 && pack.intent == 1)
            {
                // Setting 26 must be 0 or 1 for an action to start.
                if(game.settings.values[26]==0 || game.settings.values[26]==1)
                {
					if(handSprite != null)  beginAction(handSprite);
					else if(carriedCard != null) beginAction(carriedCard);
				}
			} else
            {
                if(hasBackupRoute() && (actionKind==0||actionKind==6||actionKind==7) && pack.intent == 1)
                {
                    if(game.settings.values[26]==0 || game.settings.values[26]==1)
                    {
                        beginAction(handSprite);
                    }
                } else if(damageTaken == 0)
                {
                    k = game.settings.values[26];
                    if(actionKind==3)
                    {
                        if(handSprite == null)
                        {
                            beginTurn(true);
                        }
                    } else if(actionKind==2)
                    {
                        if(k==1||k==0)
                        {
                            if(handSprite != null)
                            {
                                beginTurn(true);
                            } else
                            {
                                if(actor == null)   actor = carriedCard;
                                Building b;
                                b = getPrimaryTarget();
                                int distance = (b == null)?0: game.map.countInArea(b.areaId);
                                final Unit2 transporter = actor;
                                int targetSize = transporter.countCarried();
                                int handle = 0;
                                if(transporter.type.typeId == 17)  handle = -1;
                                final Object chaData[] = findEntry();
                                if(chaData!=null && targetSize < transporter.carried.length && chaData[0] != null && chaData[2] == null)
                                {
                                    final BattleUnit carrier = (BattleUnit)chaData[0];
                                    int[] cmd = carrier.getCommand();
                                    // The carrier's last target is followed only while its front
                                    // command is kind 25.
                                    if(cmd != null && cmd[0] == 25 && carrier.lastTarget != null)
                                    {
                                        target = carrier.lastTarget;
                                        missCount = 1;
                                        int[] dataTrans = transporter.getCellData(1, 0);
                                        Tile tile = transporter.tile;
                                        int layer = transporter.getLayers();
                                        enqueueFlagged(tile.x+dataTrans[2], tile.y+dataTrans[3], handle, layer == 1 || layer == 3);
                                        queueCommand(dataTrans[0]);
                                        sendWaitAction(true);
                                        return;
                                    }
                                }
                                if(distance > calcAttackTimeout() && targetSize == 0)
                                {
                                    final int[] dataTrans = transporter.getCellData(1, 0);
                                    Tile tile = transporter.tile;
                                    int layer = transporter.getLayers();
                                    enqueueFlagged(tile.x+dataTrans[2], tile.y+dataTrans[3], 0, layer == 1 || layer == 3);
                                    queueCommand(dataTrans[0]);
                                    queueWaitTurns(7);
                                } else if(attack <= 0 && targetSize == 0)
                                {
                                    final int[] dataTrans = transporter.getCellData(1, 0);
                                    Tile tile = transporter.tile;
                                    int layer = transporter.getLayers();
                                    enqueueFlagged(tile.x+dataTrans[2], tile.y+dataTrans[3], 0, layer == 1 || layer == 3);
                                    queueCommand(dataTrans[0]);
                                    if(ArrayUtil.random(3) == 0)
                                    {
                                        enqueueCommand(new int[] {9, 13, 20, 30});
                                    }
                                    queueWaitTurns(6);
                                } else if(targetSize > 0)
                                {
                                    final int[] dataTrans = transporter.getCellData(1, 1);
                                    Tile tile = transporter.tile;
                                    int layer = transporter.getLayers();
                                    boolean flip = layer != 1 && layer != 3;
                                    // directionOffsets[layer] holds a column offset at index 0 and
                                    // a row offset at index 1, picking the tile next to the
                                    // transporter on its layer side.
                                    Tile listeTile[] = game.map.tiles[transporter.tile.row + ArrayUtil.directionOffsets[layer][1]];
                                    Tile vTile = listeTile[ArrayUtil.directionOffsets[layer][0] + transporter.tile.column];
                                    if(vTile.getKind() == 3)
                                    {
                                        Building build = vTile.getUnit().building;
                                        // A building of size 20 gives 20/2 - 6 = 4, and anything
                                        // up to size 13 gives 0.
                                        xCor = ArrayUtil.max((build.getSize()/2) - 6, 0);
                                        if(isPathClear(build.areaId, build.slot, xCor)==false)
                                        {
                                            // Returning without queueing anything leaves the unit
                                            // idle, so the same check runs again on the next
                                            // update.
                                            return;
                                        }
                                    }
                                    enqueueFlagged(tile.x+dataTrans[2], tile.y+dataTrans[3], handle, flip);
                                    queueCommand(dataTrans[0]);
                                    enqueueCommand(new int[] {37, 0, 0});
                                } else if(game.freeDishes.size > 0)
                                {
                                    // Slots are filled from random free dishes until either the
                                    // slots or the free list run out. Each pick is removed, so no
                                    // dish is handed out twice.
                                    for(k = 0; k < transporter.carried.length && game.freeDishes.size > 0; k++)
                                    {
                                        len = ArrayUtil.random(game.freeDishes.size);
                                        Dish dsh = (Dish) game.freeDishes.items[len];
                                        game.freeDishes.removeAt(len);
                                        transporter.carried[k] = new Entity(null, dsh);
                                        transporter.carried[k].state = 3;
                                    }
                                } else
                                {
                                    Building targetBuild = getPrimaryTarget();
                                    boolean check = false;
                                    if(targetBuild != null)
                                    {
                                        for(int j = 0; j < game.dishLists[0].size; j++)
                                        {
                                            Dish targ = (Dish) (game.dishLists[0].items[j]);
                                            // -5+8 is 3, so a dish of the first list is reused
                                            // only while fewer than three units are already bound
                                            // for it.
                                            if(targ.container[5] < -5+8 && game.capacityOf(targetBuild) > 0)
                                            {
                                                check = true;
                                                target = targ;
                                                missCount = carriedCard.carried.length;
                                                break;
                                            }
                                        }
                                    }
                                    if(check == false)
                                    {
                                        // Score every known dish, then pick one at random weighted by its score.
                                        if(candidates==null) { candidates = new Dish[100]; candidateScores = new int[100][3]; }
                                        int l;
                                        len = 0;
                                        Dish[] dishIndex = candidates;
                                        int[][] indexOccurrences = candidateScores;
                                        for(k = 0; k < game.dishLists.length; k++)
                                        {
                                            ralrarex.android.util.ObjectList list = game.dishLists[k];
                                            for(l = 0; l < list.size; l++)
                                            {
                                                dishIndex[len] = (Dish) list.items[l];
                                                len++;
                                            }
                                        }
                                        for(k = 0; k < len; k++)
                                        {
                                            Dish dish = dishIndex[k];
                                            indexOccurrences[k][0] = k;
                                            indexOccurrences[k][1] = 0;
                                            indexOccurrences[k][2] = 0;
                                            dish.spare = k;
                                        }
                                        int param = 0;
                                        if(targetBuild != null)
                                        {
                                            param = game.map.countInArea(targetBuild.areaId);
                                            Building[] areaBuildings = game.map.buildingsByArea[targetBuild.areaId];
                                            for(k = 0; k < areaBuildings.length; k++)
                                            {
                                                Building building = areaBuildings[k];
                                                final ralrarex.android.util.ObjectList entities = building.entities;
                                                for(l = 0; l < entities.size; l++)
                                                {
                                                    Dish dish = ((Entity) entities.items[l]).dish;
                                                    // Column 2 counts copies of the dish already held by
                                                    // buildings in the target area.
                                                    if(dish.spare>=0 && dish.spare<len && dishIndex[dish.spare] == dish)
                                                        indexOccurrences[dish.spare][2]++;
                                                }
                                            }
                                            for(k = 0; k < game.unitLists[0].size; k++)
                                            {
                                                BattleUnit bu = ((BattleUnit)game.unitLists[0].items[k]);
                                                // Deliveries still underway by other units bound for
                                                // the same area are added as their remaining
                                                // missCount.
                                                if(bu.damageTaken == 0 && bu.target != null && bu.missCount > 0)
                                                {
                                                    Dish dish = bu.target;
                                                    if(dish.spare>=0 && len > dish.spare)
                                                    {
                                                        if(dishIndex[dish.spare] == dish)
                                                        {
                                                            Building carrierBuilding = bu.getPrimaryTarget();
                                                            if(carrierBuilding != null && carrierBuilding.areaId == targetBuild.areaId)
                                                            {
                                                                indexOccurrences[dish.spare][2] += bu.missCount;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        Dish dish;
                                        // Without a target building the desired stock is based on
                                        // 20. Otherwise it is the summed shape sizes of all
                                        // buildings in the area divided by 5, so shapes of 4, 6
                                        // and 10 give 4.
                                        int modTarget = 20;
                                        if(targetBuild != null)
                                        {
                                            modTarget = 0;
                                            Building[] buildings = ArrayUtil.getInstance().map.buildingsByArea[targetBuild.areaId];
                                            for(int inArray = 0; inArray < buildings.length; inArray++)
                                                modTarget += ArrayUtil.shapes[buildings[inArray].shapeIndex].length;
                                            modTarget /= 5;
                                        }

                                        int desiredAmmount = modTarget * 15/100;
                                        l = 0;
                                        for(k = 0; k < game.featured.length; k++)
                                        {
                                            if(game.featured[k] != null)
                                                l++;
                                        }
                                        final Person traits = getType();
                                        int numerator, _numerator = 100;
                                        for(k = 0; k < len; k++)
                                        {
                                                    dish = dishIndex[k];
                                                    numerator = indexOccurrences[k][2];
                                                    boolean gotStraightStacking = false;
                                                    for(int beatIndex = 0; beatIndex < game.featured.length; beatIndex++)
                                                    {
                                                        if(game.featured[beatIndex] != null && game.featured[beatIndex].id == dish.id)
                                                        {
                                                            // The fewer featured slots are filled, the stronger
                                                            // the pull toward a featured dish: 500 for one, 400
                                                            // for two, 300 for three or more.
                                                            if(l==1) {
                                                                desiredAmmount = modTarget*30/100;
                                                                _numerator = 500;
                                                            } else if(l==2) {
                                                                desiredAmmount = modTarget*25/100;
                                                                _numerator = 400;
                                                            }
                                                            else if(l>=3) {
                                                                desiredAmmount = modTarget*20/100;
                                                                _numerator = 300;
                                                            } else {
                                                                _numerator = 100;
                                                            }
                                                            // A featured dish that has none counted gets ten
                                                            // times the weight, for example 500 becomes 5000.
                                                            // One with exactly one counted gets 100 more.
                                                            if(numerator == 0)  _numerator *= 10;
                                                            if(numerator == 1)  _numerator += 100;
                                                            gotStraightStacking = true;
                                                            desiredAmmount = ArrayUtil.max(desiredAmmount, 3);
                                                            break;
                                                        }
                                                    }
                                                    if(gotStraightStacking == false)    _numerator = 100;
                                                    desiredAmmount = ArrayUtil.max(desiredAmmount, 2);
                                                    // Coverage is the stocked-plus-incoming count as a
                                                    // percent of desiredAmmount, capped at 100, and the
                                                    // weight is what remains. For example, 2 counted
                                                    // against a desired 4 gives 50, so the weight is 50.
                                                    numerator = ArrayUtil.min((numerator*100/desiredAmmount),100);
                                                    numerator = 100-numerator;
                                                    int nivelPrice = dish.priceLevel(traits.stats[1]);
                                                    // A negative price level scales the need down. The
                                                    // cut is harshest when few are counted in the target
                                                    // area (param), for example times 0.1 below -100
                                                    // when param is under 10, and times 0.5 below 0 when
                                                    // param is 30 or more.
                                                    if(param < 10) {
                                                        if(nivelPrice < -100)
                                                        {
                                                                numerator = numerator*10/100;
                                                        } else if(nivelPrice < 0)
                                                        {
                                                            numerator = numerator*30/100;
                                                        }
                                                    } else if(param < 30) {
                                                        if(nivelPrice < -100)     {
                                                            numerator = numerator*15/100;
                                                        } else if(nivelPrice < 0)   {
                                                            numerator = numerator*40/100;
                                                        }
                                                    } else {
                                                        if(nivelPrice < -100)     {
                                                                numerator = numerator*20/100;
                                                        } else if(nivelPrice < 0)     {
                                                            numerator = numerator*50/100;
                                                        }
                                                    }
                                                    // The final weight is _numerator percent of the
                                                    // need, never below 1, so every candidate can still
                                                    // be drawn. A plain dish at need 50 weighs 50. A
                                                    // dish featured alone with none counted weighs 5000
                                                    // * 100 / 100 = 5000.
                                                    numerator = ArrayUtil.max((_numerator*numerator)/100, 1);
                                                    indexOccurrences[k][1] = numerator;
                                        }
                                        final ralrarex.android.util.ObjectList highPriority = new ralrarex.android.util.ObjectList();
                                        final ralrarex.android.util.ObjectList lowPriority = new ralrarex.android.util.ObjectList();
                                        for(k = 0; k < len; k++)
                                        {
                                            // Only featured dishes can pass 100, since a plain
                                            // dish tops out at 100 * 100 / 100. Every featured
                                            // dish with some need therefore enters the draw,
                                            // beside at most 8 plain ones.
                                            if(indexOccurrences[k][1] > 100)     highPriority.add(new Integer(k));
                                            else    lowPriority.add(new Integer(k));
                                        }
                                        int[] filteredIndex = new int[highPriority.size + ArrayUtil.min(  8, (lowPriority.size))];

                                        int index = 0;
                                        for(xCor = 0; xCor < highPriority.size; xCor++)
                                        {
                                            filteredIndex[index] = (Integer) (highPriority.items[xCor]);
                                            index++;
                                        }
                                        // The plain dishes are drawn at random, each removed from
                                        // lowPriority as it is taken, so no index repeats in
                                        // filteredIndex.
                                        for(; index < filteredIndex.length; index++)
                                        {
                                            yCor = ArrayUtil.random(lowPriority.size);
                                            filteredIndex[index] = (Integer) (lowPriority.items[yCor]);
                                            lowPriority.removeAt(yCor);
                                        }
                                        numerator = 0;
                                        for(index = 0; index < filteredIndex.length; index++)
                                        {
                                            len = indexOccurrences[filteredIndex[index]][1];
                                            numerator += len;
                                        }
                                        // This is a roulette draw over the running sum of weights.
                                        // With weights 50, 5000 and 30 the total is 5080, and a
                                        // dice of 4000 first falls below the sum at the second
                                        // entry.
                                        int dice = ArrayUtil.random(numerator);
                                        int state0 = -1;
                                        numerator = 0;
                                        for(index = 0; index < filteredIndex.length; index++)
                                        {
                                            numerator += indexOccurrences[filteredIndex[index]][1];
                                            if(dice < numerator)
                                            {
                                                state0 = filteredIndex[index];
                                                break;
                                            }
                                        }
                                        dish = dishIndex[state0];
                                        target = dish;
                                        missCount = carriedCard.carried.length;
                                    }
                                    if(target != null)
                                    {
                                        final int[] dataTrans = transporter.getCellData(1, 0);
                                        Tile tile = transporter.tile;
                                        int layer = transporter.getLayers();
                                        enqueueFlagged(tile.x+dataTrans[2], tile.y+dataTrans[3], handle, layer == 1 || layer == 3);
                                        queueCommand(dataTrans[0]);
                                        sendWaitAction(false);
                                        target.container[5]++;
                                    }
                                }
                            }
                        }
                    } else if(actionKind==6)
                    {
						// k is attack as a percent of stats[0], for example 48 of 50 gives 96,
						// which meets the 95 threshold.
						k=(attack*100)/pack.stats[0];
						if(animFrame >= 20)
						{
							// After the first 20 frames the check repeats every 28 frames with a
							// 4-frame window, for example animFrame 40-43, then 68-71.
							xCor = (animFrame-20)%28;
							if(20<=xCor && xCor<24)
							{
								if(k >= 95)
								{
									enqueueCommand(new int[] {49, 0, 0});
									// A roll of 0 queues delay 14 and a roll of 1 queues delay 41.
									// Other rolls queue no delay, but the wait still follows.
									yCor = ArrayUtil.random(4);
									if(yCor==0)
									{
										queueDelay(14, 20);
									}
									else if(yCor==1)
									{
										queueDelay(41,20);
									}
									queueWaitTurns(2);
								}
							}
						}
					} else if(actionKind==7)
                    {
						// phase counts down, and when it goes negative it is rerolled with
						// random(20), so this check runs only every few updates.
						phase--;
						if(phase < 0)
                        {
							phase = (byte) ArrayUtil.random(20);
							k = 0;
							Building targetBuild = getPrimaryTarget();
							if(targetBuild != null) {
								k = game.map.countInArea(targetBuild.areaId);
							}
							Object[] chaData = findEntry();
							if(chaData!=null && chaData[2]==null)
                            {
                                queueWaitTurns(2);
                            } else if(k < calcAttackTimeout()*65/100)
                            {
                                queueWaitTurns(2);
                            }
                        }
                    }
                }
            }
		}
    }


    public final void queueCommand(int cmdArg) {
        enqueueCommand(new int[]{24, cmdArg});
    }
    public final int indexOfCommand(int kindLook)
    {
        int[] elem;
        for(int i = 0; i < animation.size; i++)
        {
            elem = (int[]) (animation.items[i]);
            if(elem[0] == 5)
            {
                return i;
            }
        }
        return -1;
    }
    public final int[] getDrawBounds()
    {
        ralrarex.android.ui.ImageBank panel = game.imageBank;
        return game.imageBounds(panel.images[pathTable[0][3]], pathTable[0][5], pathTable[0][6], pathTable[0][4]);
    }

    public final boolean canAct()
    {

        boolean canDo = true;
        // Disposed units (kind 8) and kind 1 units never act, and every other kind can.
        if(actionKind != 8 && actionKind != 1)
        {
            FacilityType type;
            if(actionKind == 2 || actionKind == 4)
            {
                if(actionKind == 4 && actor != null) type = actor.type;
                else {
                    int[] piles = game.map.cellAt((int) posX, (int) posY);
                    type = game.map.tiles[piles[1]][piles[0]].getType();
                }
            }
        } else canDo = false;

		return canDo;
	}

	public final boolean hasFlag(int pos)
    {
		return ralrarex.android.util.BitFlags.isSet(flags, pos);
	}

	public final void clearCommands()
    {
		// Only the size is truncated, and busyFlag keeps its -1 value when it holds one.
		animation.size = 0;
		if(busyFlag != -1)	busyFlag = 0;
		lastTarget = null;
	}
	public final void setRouteFrame(int frame)
    {
		this.frame = frame;
		final Unit2 routing = actor;
		if(routing != null)
        {
			int[][] mask = routing.getMask();
			// Frames past the mask are stored but leave the position unchanged.
			if(frame < mask.length)
            {
                final int[] data = mask[this.frame];
				final Tile tile = routing.tile;
				final int[] ptLight = game.tileToPixel(tile.column, tile.row);
				setPosition(ptLight[0] + data[2], ptLight[1] + data[3], data[4]);
			}
		}
	}

    public final void queueHold2()
    {
		enqueueCommand(new int[] {6});
	}
	public final void queueHalt()
    {
		enqueueCommand(new int[] {46, 0});
	}
	public final void queueAlert() 
    {
		enqueueCommand(new int[] {47, 0});
	}


	public final int[] getCommand() {
		// This is the front of the queue, or null when the queue is empty.
		return (animation.size==0)?null:(int[])(animation.items[0]);
	}
	
	public final Person getType()
    {
		// A bank of -1 means the unit has no type.
		return (bank == -1)?null:game.personTypes[bank];
	}

	public final void relocate2()
    {
        releaseTile();
        clearCommands();
        // Back-references are cleared only when they still point at this unit.
        if(backupRoute != null && backupRoute.target == this) backupRoute.target = null;
        if(actor != null && actor.target == this) actor.target = null;
        actor = null;
        backupRoute = null;
        flags = ralrarex.android.util.BitFlags.remove(flags, 32);
        setState(0);
        final int[] piles = game.map.cellOf(posX, posY);
        Tile tile, vTile;
        int i, j;
        vTile = null;
        // yCor holds the column and xCor the row from here on.
        int yCor = piles[0];
        int xCor = piles[1];
        // Group 18 holds candidate tiles. The first one found around the unit's cell becomes the
        // start, stepped one cell along its orientation.
        if(game.map.isInside(piles[0], piles[1]) && game.map.groups[18].size > 0)
        {
            final GridPosition[][] mat = game.map.positionsAround(piles[0], piles[1]);
            Tile[] found = game.findTiles(ArrayUtil.toArray(game.map.groups[18]), mat, false);
            if(found.length > 0)
            {
                vTile = found[0];
                yCor = vTile.column;
                xCor = vTile.row;
                if(vTile.getOrientation() == 0) yCor += 1;
                else xCor += 1;
            }
        }
        tile = vTile;
        final int[] interm = new int[Grid.exits.length];
        for(i = 0; i < interm.length; i++)
        {
            // Exit entries hold a column at index 0 and a row at index 1. This is the Manhattan
            // distance from the start to each exit.
            interm[i] = Math.abs(Grid.exits[i][0]-yCor) + Math.abs(Grid.exits[i][1]-xCor);
        }
        i = ArrayUtil.maxOf(interm)/2;
        for(j = 0; j < interm.length; j++)
        {
            // Exits closer than half the farthest distance get weight (half - distance) * 10, and
            // the rest get 1. For example, distances 4, 10 and 20 give weights 60, 1 and 1.
            interm[j] = ArrayUtil.max((i-interm[j])*10, 1);
        }
        i = ArrayUtil.pickWeighted(interm);
        final Tile target = game.map.tiles[Grid.exits[i][1]][Grid.exits[i][0]];
        if(tile!=null)
        {
            // When the start tile's orientation points across the target's side, the cell is
            // shifted back by one toward it.
            int xTmp = ((tile.getOrientation() == 1)&&(target.column<yCor))?yCor-1:yCor;
            int yTmp = ((tile.getOrientation() == 0)&&(target.row<xCor))?xCor-1:xCor;
            indexOfCommand(game.cellIndex(xTmp, yTmp));
        }
        indexOfCommand(target.getIndex());
        queueHold2();
        flags |= 2;
        game.registry.add(this);
        attackState = null;
    }

	/**
     * Restores the unit references from their saved indices.
     */
	public final void restoreLinks()
    {
		actor = null;
		backupRoute = null;
		// An index of -1 means no link. actor and backupRoute are cleared first, but carriedCard
		// and handSprite keep their current values when their index is -1.
		if(actorIndex != -1)	actor = (Unit2) game.map.units.items[actorIndex];
		if(cooldownB != -1)	backupRoute = (Unit2) game.map.units.items[cooldownB];
		if(cooldownC != -1)	carriedCard = (Unit2) game.map.units.items[cooldownC];
		if(cooldownD != -1)	handSprite = (Unit2) game.map.units.items[cooldownD];
		if(game_bonusStats != null && game_bonusStats[2] != -1)
        {
            // game_bonusStats holds the column, row and entity index of the entity inside that
            // tile's building.
            attackState = (Entity) game.map.tiles[game_bonusStats[1]][game_bonusStats[0]].getUnit().building.entities.items[game_bonusStats[2]];
		}
	}

	/**
	 * Restores tiles to not have occupier.
	 */
	public final void releaseTile()
    {
        // energy of -1 marks a unit holding no tile, so a second call only resets the fields
        // below.
        if(game.map != null && energy != -1 && tileX != -1 && tileY != -1)
        {
            final Tile[][] tiles = game.map.tiles;
            if(tiles[tileY][tileX] != null)
            {
                final Unit2 star = tiles[tileY][tileX].getUnit();
                // Update pending commands of other units that head for the same tile.
                for(int g = 0; g < game.unitLists[1].size; g++)
                {
                    BattleUnit chk = (BattleUnit)game.unitLists[1].items[g];
                    // Only other tile-holding units with actionArg1 of -1, whose front command is
                    // kind 12 with more than one argument, are adjusted.
                    if(chk!=this && chk.energy !=-1 && chk.actionArg1 == -1)
                    {
                        final int[] command = chk.getCommand();
                        if(command != null)
                        {
                            if(command[0] == 12 && command.length != 2)
                            {
                                if(tiles[chk.tileY][chk.tileX] != null)
                                {
                                    final Unit2 otherCharact = tiles[chk.tileY][chk.tileX].getUnit();
                                    boolean interf = false;
                                    if((star != null && star == otherCharact) || (chk.tileX ==tileX && chk.tileY ==tileY))
                                    {
                                        interf = true;
                                    }
                                    // Units bound for the same occupant or cell get their
                                    // command's argument 2 set to one past their actionParam.
                                    if(interf)    command[2] = chk.actionParam + 1;
                                }
                            }
                        }
                    }
                }
            }
        }
        energy =-1;
        ammoCount = -1;
        tileX = -1;
        tileY = -1;
        facing = -1;
        actionParam = -1;
        actionArg1 = -1;
        actionArg2 = -1;
	}

	public final int getDefense()
    {
		final Tile curTile = game.map.findTile(posX, posY, false);
		// Off-map or blocked tiles give no defense.
		if(curTile == null || curTile.isBlocked()) return 0;
		int defValue = 0;
        defValue += curTile.getType().defense;
		return defValue;
	}

	public final void dispose()
    {
		// After this call update() returns at once, and the command list is null.
		actionKind = 8;
		actor = null;
		if(animation != null)   animation.clear();
		animation = null;
		costMap = null;
		pathTable = null;
	}

	public final Building getPrimaryTarget()
    {
        Building targetBuild = null;
        if(carriedCard != null)
        {
            final int layer = carriedCard.getLayers();
            // Returns the building on the tile beside carriedCard on its layer side. It is null
            // without carriedCard, when the layer is -1, or when that tile is not kind 3.
            if(layer != -1)
            {
                final Tile[] listeTile = game.map.tiles[carriedCard.tile.row+ArrayUtil.directionOffsets[layer][1]];
                Tile vTile = listeTile[carriedCard.tile.column + ArrayUtil.directionOffsets[layer][0]];
                if(vTile.getKind() == 3)
                {
                    targetBuild = vTile.getUnit().building;
                }
            }
        }
        return targetBuild;
    }

	public final Unit2 buildRoute()
    {
		return chooseTarget(null);
	}

	public final void halt()
    {
		beginTurn(true);
	}

	public final boolean hasBackupRoute()
    {
		return (handSprite!=null) && (game.activeEvent != null);
	}
	
	public final Object[] findEntry()
    {
		Object[] obj;
		for(int k = 0; k < game.entries.size; k++)
        {
			obj = (Object[])game.entries.items[k];
			if(obj[1] == this)
            {
				return obj;
			}
		}
		return null;
	}

	public final int getHealthPercent()
    {
		int maxDV = calcPower();
		// The divisor is at least 1, so a low calcPower cannot divide by zero. For example, a
		// calcPower of 1000 gives 5, and 3 queued actions report 60.
		maxDV = ArrayUtil.max(maxDV/200, 1);
        return actionQueue.size*100/maxDV;
	}


}
