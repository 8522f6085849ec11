package synapse;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.TreeSet;

import robocode.Bullet;
import robocode.BulletHitBulletEvent;
import robocode.Event;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.util.Utils;

import synapse.segmentation.Acceleration;
import synapse.segmentation.Axis;
import synapse.segmentation.LastStopped;
import synapse.segmentation.Velocity;

/**
 * AutoSurfer
 * <p>Wave surfing drive with wall smoothing and support for multiple segmentations.</p>
 */
public class AutoSurfer extends Module implements Drive {

    private JoshBot bot;
    
    private TreeSet<Wave> waves = new TreeSet<Wave>();
        
    // range/distance possible future positions    
    private LinkedList<BotState> positions = new LinkedList<BotState>();
    
    private static double favoriteDistance; // preferred distance to the enemy
    private boolean escaping = false;
        
    // 1 to orbit robot counterclockwise, -1 clockwise
    private int clockwise = 1; 
    
    // orbit steepness control
    private static final double HALF_PI = Math.PI / 2;
    private static final double WALKING_STICK = 160;
    
    // battlefield avoidance
    private static double S, W, N, E; 
    private static final double WALL_MARGIN = 20;
    
    // segmentation axes and segments
    private static LinkedList<Axis> axes;
    private static Segmentation[] segments;
    
    private static final int NUM_WAVEBUCKETS = 32;
    
    // previous state indices
    private static int[][] indices;
    
    /** Contructor. */
    public AutoSurfer(JoshBot bot) {
        this.bot = bot;
        
        // configure declarations for this BattleField
        S = WALL_MARGIN;
        W = WALL_MARGIN;
        N = bot.getBattleFieldHeight() - WALL_MARGIN;
        E = bot.getBattleFieldWidth() - WALL_MARGIN;
        
        // Reset to 400 on each construction.
        favoriteDistance = 400;
        
        // setup segmentation axis grid
        if (segments == null) {
            axes = new LinkedList<Axis>();
            axes.add(new Velocity(4));
            axes.add(new Velocity(12));
            axes.add(new Acceleration(2));
            axes.add(new LastStopped(5));

            // 16 segmentations, one per subset of the four axes, with the same bit-to-axis rule as
            // the gun.
            segments = new Segmentation[1 << axes.size()];
            for (int i = 0; i < segments.length; ++i) {
                LinkedList<Axis> segAx = new LinkedList<Axis>();
                for (int j = 0; j < axes.size(); ++j) {
                    if ((i & (1 << j)) > 0)
                        segAx.add(axes.get(j));
                }
                
                segments[i] = new Segmentation(NUM_WAVEBUCKETS, segAx.toArray(new Axis[0]), 4);
            }
            segments[0].registerHit(0, 0, false);
        }
        
        // Row 0 holds this tick's segment indices and row 1 the previous tick's.
        indices = new int[2][segments.length];
        
    }
    
    public String toString() {
        return "AutoSurfer 1";
    }
    
    // ******************************
    // ********* surfing activity **********
    // ******************************
    
    /**
     * Implements a custom drive model based on generating candidate position
     * 'trees' and descending through the one with the lowest danger.
     */
    public void tick() {
        // do virtual bullet management at each tick
        manageWaves();
            
        // find our favorite wave to surf and the next wave
        Wave w = null;
        Wave w2 = null;
        // With no waves, a disabled lone opponent is rammed and an empty field means stop.
        // Otherwise w stays null and getDanger rates positions by distance alone.
        if (waves.isEmpty()) {
            
            // continue coming directly at the enemy if it is disabled
            if (bot.getOthers() == 1 && bot.target != null && Utils.isNear(bot.target.energy, 0)) {
                positions.clear();
                bot.goTo(bot.target.location.x, bot.target.location.y);    
                return;
            } else if (bot.getOthers() == 0) {
                bot.setAhead(0);
                return;
            }
            
        } else {
            w = waves.first();
            
            // skip close waves as they will damage us with high probability
            if (w.velocity * (bot.time - w.ctime) + 8 > bot.location.distance(w.origin))
                w = waves.higher(w);
                    
            // get the wave following the next wave for factored local search
            if (w != null) w2 = waves.higher(w);
        }
        
        // Now let's think about where the enemy could be aiming
        BotState hereNow = new BotState(bot);
        // if currently decelerating, maintain the current direction
        hereNow.clockwise = Math.abs(bot.oldVelocity) > Math.abs(bot.velocity) ? clockwise : -clockwise;
            
        
        // the threat tree root is the current state
        hereNow.danger = getDanger(w, hereNow.location, bot.time);
        // Reverse-branch states are added at the front and forward ones at the back. The list
        // therefore runs from the reverse end through hereNow to the forward end.
        positions.clear();
        positions.add(hereNow);
        
        // iterate through the tree for each possible direction:
        // one branch for clockwise and one for the reverse
        BotState f = hereNow;
        double extraDanger = 0;

        double ratio;                
        // Leaves only through the return below, after both branches have reached a -1 danger.
        do {
            f = f.iterate(smoothHeading(f.location, w, 1));            
            f.clockwise = 1;            
            f.danger = getDanger(w, f.location, f.time);
                        
            // -1 is a marker, not a danger level; a state that gets it is never added to
            // positions.
            if (-1 == f.danger) {
                // the first branch has ended; explore the reverse direction
                f = hereNow;
                do {
                    f = f.iterate(smoothHeading(f.location, w, -1));
                    f.clockwise = -1;
                    f.danger = getDanger(w, f.location, f.time);
                    
                    // since we can cover only a limited distance in a turn, we could lose before
                    // reaching any safe places; here we want the least risky move
                    if (-1 == f.danger) {
                        // pick the least dangerous position on either branch
                        BotState b;
                        // Scans from hereNow toward both ends of positions; strict < keeps the
                        // first of equal minima.
                        f = hereNow;
                        double minDanger = Double.MAX_VALUE;
                        ListIterator<BotState> forward = positions.listIterator(positions.indexOf(hereNow));
                        while (forward.hasNext()) {
                            b = forward.next();
                            if (b.danger < minDanger) {
                                minDanger = b.danger;
                                f = b;
                            }
                        }
                        ListIterator<BotState> backward = positions.listIterator(positions.indexOf(hereNow));
                        while (backward.hasPrevious()) {
                            b = backward.previous();
                            if (b.danger < minDanger) {
                                minDanger = b.danger;
                                f = b;
                            }
                        }
                        
                        // go to the best position and break out
                        clockwise = f.clockwise;
                        // Only the direction of the chosen branch is used; the heading is
                        // recomputed from the current location.
                        double heading = smoothHeading(bot.location, w, f.clockwise);
                        double relativeHeading = Utils.normalRelativeAngle(heading - bot.getHeadingRadians());
                        bot.setTurnRightRadians(Util.backAsFrontTurn(relativeHeading));
                        // Planning repeats every tick, so the 200 px only keeps the bot moving in
                        // that direction.
                        bot.setAhead(200 * Util.backAsFrontAhead(relativeHeading));
                        
                        // While escaping, manageWaves creates no new waves from enemy energy
                        // drops.
                        escaping = bot.target.distance < 80;
                        return;
                    }
                    
                    // get the danger for the future wave
                    if (w2 != null) {
                        extraDanger = getDanger(w2, f.location, f.time);
                        
                        // factor further danger with respect to how long until our current wave
                        // expires and the second hits (and the slower wave contribution)
                        if (extraDanger != -1.0 && w2.eta != f.time) {
                            // w2 is set only when w is non-null. Equal powers with 10 ticks left
                            // on w and 20 on w2 give ratio 0.5, an even blend.
                            ratio = (w.power / w2.power) * (w.eta - f.time) / (w2.eta - f.time);
                            f.danger = (1 - ratio) * f.danger + ratio * extraDanger;
                        }
                    }
                    
                    // extend the reverse branch
                    positions.addFirst(f);
                } while (true);
            }
            
            // get the danger for the future wave
            if (w2 != null) {
                extraDanger = getDanger(w2, f.location, f.time);
                
                // factor further danger with respect to how long until our current wave
                // expires and the second hits (and the slower wave contribution), as in the
                // reverse branch, so that the dangers of both branches compare
                if (extraDanger != -1.0 && w2.eta != f.time) {
                    ratio = (w.power / w2.power) * (w.eta - f.time) / (w2.eta - f.time);
                    f.danger = (1 - ratio) * f.danger + ratio * extraDanger;
                }
            }
            
            // extend the forward branch
            positions.addLast(f);
        
        } while (true);
        
    }
    
    /**
     * Gets the danger of a position with respect to the next wave.
     * <br><em>AimDanger = 1 / (1 + distance)</em> (one on one)
     * @param w next primary wave
     * @param location candidate location
     * @param t time at the candidate location
     * @return danger double
     */
    private double getDanger(Wave w, Point2D.Double location, long t) {
        // Positions closer than 36 px are too close to the enemy and end a branch.
        double distance = location.distance(bot.target.location);

        // too close to the enemy
        if (distance < 36)
            return -1;

        double danger = 0;

        // there isn't a wave to surf at present
        if (w == null) {
            // Without a wave, lookahead stops after 25 ticks and at 5 px short of
            // favoriteDistance. The danger falls with distance, so 300 px gives 1 / 301 ≈ 0.0033.
            if (t - bot.time > 25 || distance + 5 > favoriteDistance || !bot.target.live)
                return -1;
                        
            // gravity point
            return 1 / (1 + distance);
        }
        
        // the branch ends once the wave reaches this place
        distance = w.origin.distance(location);
        if (w.velocity * (t - w.ctime) + 8 > distance)
            return -1;

        // find the local maximum danger for drive decisions
        double bucketSize = distance * Math.sin(w.extent / NUM_WAVEBUCKETS);
        int botWidth = (int)Math.max(1, 50 / bucketSize);
        int bucket = getFactorIndex(w, location.x, location.y);
        int j = 0;
        // The upper bound is exclusive. When both bounds clamp to the same value the loop is
        // empty, hence max(j, 1) below.
        for (int i = (int)Util.limit(0, bucket - botWidth, NUM_WAVEBUCKETS - 1); 
                i < (int)Util.limit(0, bucket + botWidth, NUM_WAVEBUCKETS - 1); ++i) {
            danger += segments[w.segmentation].getBuckets(w.bestSegment)[i];
            ++j;
        }
            
        danger /= Math.max(j, 1);
            
        return danger;
    }
    
    /**
     * Returns a bin index for the appropriate segment for a wave.
     * @param w the wave where the index should be taken
     * @param x robot x location
     * @param y robot y location
     */
    private static int getFactorIndex(Wave w, double x, double y) {
        
        double gf = Wave.getGuessFactor(w, x, y);
        
        // With 32 buckets, gf -1 gives 0, gf 0 gives round(15.5) = 16 and gf 1 gives 31.
        return (int)Util.limit(0, Math.round((gf * (NUM_WAVEBUCKETS - 1) / 2) + (NUM_WAVEBUCKETS - 1) / 2.0),
                NUM_WAVEBUCKETS - 1);       
    }

    /**
     * Find a bearing for the next surfing position that avoids battlefield walls.
     * Called from smoothHeading.
     *
     * Each wall is smoothed in turn (north, east, south, west) and then again
     * in reverse order, so corners are handled as well.
     *
     * @param x bot x position
     * @param y bot y position
     * @param angle current bearing
     * @param oDir current orbit direction
     */
    private double smoothAngle(double x, double y, double angle, int oDir) {
        // smooth wall avoidance
        angle = smoothWest(N - y, angle - HALF_PI, oDir) + HALF_PI;
        angle = smoothWest(E - x, angle + Math.PI, oDir) - Math.PI;
        angle = smoothWest(y - S, angle + HALF_PI, oDir) - HALF_PI;
        angle = smoothWest(x - W, angle, oDir);
        angle = smoothWest(y - S, angle + HALF_PI, oDir) - HALF_PI;
        angle = smoothWest(E - x, angle + Math.PI, oDir) - Math.PI;
        angle = smoothWest(N - y, angle - HALF_PI, oDir) + HALF_PI;

        return angle;
    }
    
    /**
     * 
     * Smooth the bot's approach to a wall. Called by smoothAngle.
     * If too close (use trig to get smooth behaviour) start
     * turning away. This prevents the robot from hitting walls and
     * hugging them while surfing.
     *
     * @param dist dist until we hit the wall
     * @param angle the offset from the angle to the wall
     * @param oDir orbit direction
     */
    private double smoothWest(double dist, double angle, int oDir) {             

        // Turns only when the 160 px stick, projected along the heading, would cross the wall. The
        // result puts the stick tip on the wall: 80 px with oDir 1 gives acos(0.5) - π/2 = -π/6.
        if (dist < WALKING_STICK && dist < -WALKING_STICK * Math.sin(angle))
            return Math.acos(oDir * dist / WALKING_STICK) - oDir * HALF_PI;
        
        return angle;
    }
    
    /**
     * Finds an angle tangential to the last wave with an angle compared to the surf
     * direction picked earlier.
     * @param location our location
     * @param w current favorite wave
     * @param clockwise clockwise factor
     * @return smoothHeading - angle in radians
     */
    private double smoothHeading(Point2D.Double location, Wave w, int clockwise) {
        // Multiplying by the wave's direction makes +1 mean the same orbit sense relative to that
        // wave.
        if (w != null)
            clockwise *= w.clockwise;
                
        double distance = bot.target.location.distance(location);
        // Zero offset would move straight away from the origin. At 200 px from a 400 px favorite
        // the factor is 0.5, a 45° offset that retreats; at 600 px it is 1.5 (135°) and closes in.
        // A dead target gives a pure orbit.
        double h = Util.absoluteBearing(w != null ? w.origin : bot.target.location, location) 
                + clockwise * HALF_PI * (bot.target.live ? Util.limit(0.5, distance / favoriteDistance, 1.5) : 1);
        
        return smoothAngle(location.x, location.y, h, clockwise);
    }
    // ********************************
    // ************* segments *************
    // ********************************
    
    /**
     * Updates currently waves and removes them if they are survived or hit.
     */
    private void manageWaves() {
        
        // virtual gun waves
        if (!escaping && bot.target.energyDrop > 0) {
            // from the off bearing enemy position
            int clockwise = bot.oldOldVelocity * Math.sin(bot.heading - Util.absoluteBearing(bot.oldOldLocation, bot.target.oldOldLocation)) > 0 ? -1 : 1;
            
            // find the best segmentation
            double bestFitness = 0;
            int bestSegmentation = 0;
            int bestSegment = 0;
            for (int s = 0; s < segments.length; ++s) {
                // indices[1] was recorded two ticks before this call, the same moment as
                // oldOldLocation.
                double fit = segments[s].getFitness(indices[1][s]);
                if (fit > bestFitness) {
                    bestSegmentation = s;
                    bestFitness = fit;
                    bestSegment = indices[1][s];
                }
            }
            
            Wave newest = new Wave(bot.target, bot.oldOldLocation, clockwise, bestSegmentation, 
                    indices[1], bestSegment);
            newest.fired = true;
            waves.add(newest);
        }
        
        long time = bot.time; 
        for (Iterator<Wave> i = waves.iterator(); i.hasNext();) {
            Wave w = i.next();
            // A wave 20 px past us with no matching hit counts as a success for its chosen
            // segment. Waves that hit are removed in registerHit and never reach here.
            if ((time - w.ctime) * w.velocity > w.origin.distance(bot.location) + 20) {
                // update segmentations
                segments[w.segmentation].registerSuccess(w.bestSegment);
                
                i.remove();
            }
        }
        
        // update previous index states
        int[] newIndices = new int[segments.length];
        for (int k = 0; k < segments.length; ++k)
            newIndices[k] = segments[k].getIndex(bot);
        // Shifts the history so row 1 is one tick older than row 0.
        indices[1] = indices[0];
        indices[0] = newIndices;
        
    }
    
    /**
     * Detects waves that hit target.
     */
    public void useEvent(Event evt) {
        // Collisions are ignored, and bullet data is used only with one opponent left.
        if (evt instanceof HitRobotEvent && bot.getOthers() == 1) {
            // target ran into us; ignored
        } else if (evt instanceof HitByBulletEvent && bot.getOthers() == 1) {
            registerHit(((HitByBulletEvent)evt).getBullet());
        } else if (evt instanceof BulletHitBulletEvent && bot.getOthers() == 1) {
            // getHitBullet is the enemy bullet our bullet struck; its position still trains the
            // segmentations.
            registerHit(((BulletHitBulletEvent)evt).getHitBullet());
        }
    }
    
    /**
     * Marks waves that hit us.
     */
    private void registerHit(Bullet bullet) {
        for (Wave w : waves)
            if (Utils.isNear(bullet.getVelocity(), w.velocity) && Utils.isNear(bullet.getPower(), w.power)
                    && Math.abs(w.origin.distance(bullet.getX(), bullet.getY()) - (bot.time - w.ctime) * w.velocity) < 50) {
                
                int j = 0;
                for (Segmentation s : segments) {
                    s.registerHit(Wave.getGuessFactor(w, bullet.getX(), bullet.getY()), 
                            w.indices[j], false);
                    ++j;
                }
                // Safe inside the for-each only because iteration stops right after; only the
                // first matching wave is used.
                waves.remove(w);
                return;
            }
    }
    
    /** Paints wave target and visit data. */
    public void doPaint(Graphics2D g) {
        g.setStroke(new BasicStroke(2));
        if (bot.getOthers() == 1) {
            double time = bot.getTime();
            
            // draw wave danger spread
            for (Wave w : waves) {
                double radius = (time - w.ctime) * w.velocity;
                double arcSegment = w.extent / NUM_WAVEBUCKETS;
                for (int i = 0; i < NUM_WAVEBUCKETS; ++i) {
                    double segmentHeading = w.heading + w.clockwise * (arcSegment * i - w.extent / 2);
                    g.setColor(Color.getHSBColor(0.3305f, 0.5916f, 
                            (float)(0.15 + 0.85 * segments[w.segmentation].getBuckets(w.bestSegment)[i] 
                                    / segments[w.segmentation].getMaximum(w.bestSegment))));
                    g.draw(new Line2D.Double(w.origin.x + (radius + 2) * Math.sin(segmentHeading - arcSegment / 2), 
                            w.origin.y + (radius + 2) * Math.cos(segmentHeading - arcSegment / 2), 
                            w.origin.x + (radius + 2) * Math.sin(segmentHeading + arcSegment / 2), 
                            w.origin.y + (radius + 2) * Math.cos(segmentHeading + arcSegment / 2)));
                }
                
                // segmentation category label
                g.setColor(Color.GRAY);
                String[] seg = segments[w.segmentation].toString().split(" / ");
                for (int i = 0; i < seg.length; ++i) {
                    g.drawString(seg[i], (int)(w.origin.x + (radius + 2) * Math.sin(w.heading + w.extent / 2)), 
                            (int)(w.origin.y + (radius + 2) * Math.cos(w.heading + w.extent / 2)) - i * 10);
                }
            }
            
            // draw flight path
            g.setColor(Color.gray);
            Point2D.Double last = null;
            // Consecutive states are joined, drawing both branches as one path through hereNow.
            for (BotState p : positions) {
                if (last != null)
                    g.draw(new Line2D.Double(last, p.location));
                last = p.location;
            }
        }
    }    
}
