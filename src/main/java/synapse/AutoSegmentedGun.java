/*
 * Guess-factor targeting gun that keeps one Segmentation per subset of four movement axes, held
 * statically so the data carries over between instances. Each tick, tick() aims (roughly or
 * precisely, by gun heat), records a Wave holding the target's segment index in every
 * segmentation, fires when the gun is ready, then manageWaves() credits the guess factor where the
 * target crosses each wave to every segmentation. Bullet hits from useEvent credit the
 * segmentation used when firing, and that feeds the fitness doAiming uses to pick the next one.
 */
package synapse;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeSet;

import robocode.Bullet;
import robocode.BulletHitEvent;
import robocode.Event;
import robocode.RobotDeathEvent;
import robocode.Rules;
import robocode.WinEvent;
import robocode.util.Utils;

import synapse.segmentation.Acceleration;
import synapse.segmentation.Axis;
import synapse.segmentation.LastStopped;
import synapse.segmentation.Velocity;
import synapse.segmentation.WallDistance;

/**
 * AutoSegmentedGun
 * - generalize multiple segmentation manager
 */
public class AutoSegmentedGun extends Module implements Gun {
    /**
     * Built only when segments is still null, so later constructions reuse the axes and learned
     * data.
     */
    private static LinkedList<Axis> axes;
    private static Segmentation[] segments;
    
    /**
     * Guess-factor buckets per segment; doPaint also splits each wave's extent into this many
     * arcs.
     */
    private static final int NUM_WAVEBUCKETS = 64;
    
    // instance fields
    private JoshBot bot;
    /**
     * power, firingSegmentation and firingSegment persist between ticks; tick() stamps them on
     * every new wave even on ticks when doAiming(true) did not run.
     */
    private double power;
    private int firingSegmentation;
    private int firingSegment;
    private TreeSet<Wave> waves = new TreeSet<Wave>();
    /**
     * Running totals used only for the end-of-round statistics.
     */
    private double powerFired;
    private double powerHit;
    private double shotsFired;
    private double shotsHit;
    
    /** Constructor. */
    public AutoSegmentedGun(JoshBot bot) {
        this.bot = bot;
        
        // (re)setup segmentation axis grid
        if (segments == null) {
            axes = new LinkedList<Axis>();
            axes.add(new Velocity());
            axes.add(new Acceleration());
            axes.add(new LastStopped());
            axes.add(new WallDistance(bot));

            // One segmentation per axis subset: 1 << 4 = 16. Bit j of index i selects axis j, so i
            // = 5 (binary 0101) uses Velocity and LastStopped, and i = 0 uses no axis.
            segments = new Segmentation[1 << axes.size()];
            for (int i = 0; i < segments.length; ++i) {
                LinkedList<Axis> segAx = new LinkedList<Axis>();
                for (int j = 0; j < axes.size(); ++j) {
                    if ((i & (1 << j)) > 0)
                        segAx.add(axes.get(j));
                }
                
                segments[i] = new Segmentation(NUM_WAVEBUCKETS, segAx.toArray(new Axis[0]), 100);
            }
            
            // Seeds the axis-free segmentation 0 with one hit at guess factor 0 and index 0.
            segments[0].registerHit(0, 0, true);
        }
    }
    
    public String toString() {
        return "AutoSegmentedGun 1.0";
    }
    /**
     * (Re)set the turret heading.
     * <p>When not about to fire, the gun points straight at the target.</p>
     * <p><em>radians model:</em> <br>maxGuess = asin(maxVelocity / bulletSpeed)
     * <br>turnRadians = maxGuess * orbitDirection * segFactor </p>
     */
    private void doAiming(boolean firing) {
    	if (firing) {
	        // scan for an appropriate segmentation
	        double bestFitness = 0;
	        // Falls back to segmentation 0 when no fitness is above zero.
	        firingSegmentation = 0;
	        firingSegment = 0;
	        for (int s = 0; s < segments.length; ++s) {
	            int index = segments[s].getIndex(bot.target);
	            double fit = segments[s].getFitness(index);
	            if (fit > bestFitness) {
	                firingSegmentation = s;
	                firingSegment = index;
	                bestFitness = fit;
	            }
	        }
	        
	        // pick an aiming angle from the segmentation data
	        double[] data = segments[firingSegmentation].getBuckets(firingSegment);	        
	        // Defaults to the centre bucket (guess factor 0); only a strictly larger value moves
	        // it, so on ties the lowest bucket wins.
	        int bucket = data.length / 2;
	        double max = 0;
	        for (int i = 0; i < data.length; ++i)
	            if (data[i] > max) {
	                max = data[i];
	                bucket = i;
	            }

	        // pick a power
	        double segmentShots = segments[firingSegmentation].getShots(firingSegment);
	        double hitRatio = segments[firingSegmentation].getHitRatio(firingSegment);
	        
	        // Power example: own energy 10 gives factor 10/25 = 0.4; with more than 4 shots and
	        // hit ratio 0.5, 2 * 0.5 + 1.75 = 2.75; otherwise at distance 400, 4 - 400/200 = 2,
	        // bounded by Util.limit with 1 and MAX_BULLET_POWER. The result never exceeds the
	        // target's energy and never falls below MIN_BULLET_POWER.
	        power =  Math.max(Rules.MIN_BULLET_POWER, Math.min(bot.target.energy,
	                (bot.getEnergy() < 25 ? bot.getEnergy() / 25 : 1) 
	                        * (segmentShots > 4 && hitRatio > 0.25 ? Math.min(2 * hitRatio + 1.75, Rules.MAX_BULLET_POWER)
	                                : Util.limit(1, 4 - bot.target.distance / 200, Rules.MAX_BULLET_POWER))));
     
	        // Maps a bucket to an offset from -1 up to just under 1: with 64 buckets, bucket 48
	        // gives 2 * (48 - 32) / 64 = 0.5 and bucket 0 gives -1.
	        double offset = 2 * (bucket - data.length / 2.0) / data.length;
	        
	        // radians model      
	        double maxBearing = Util.maxEscapeAngle(Rules.getBulletSpeed(power));
	        // The sign of the target's lateral movement flips the offset, so one guess factor
	        // serves both orbit directions.
	        int clockwise = bot.target.velocity * Math.sin(bot.target.heading - Util.absoluteBearing(bot.target.location, bot.location)) > 0 ? -1 : 1;
	        double leadRadians = clockwise * offset * maxBearing;  
	
	        // Absolute bearing to the target: its relative bearing plus our heading.
	        double absBearing = bot.target.bearing + bot.heading;
	        bot.setTurnGunRightRadians(Utils.normalRelativeAngle(absBearing + leadRadians - bot.getGunHeadingRadians()));
	        
    	} else {
			// Not about to fire: point straight at the target.
			bot.setTurnGunRightRadians(Utils.normalRelativeAngle(Util.absoluteBearing(bot.location, bot.target.location) - bot.getGunHeadingRadians()));
    	}
    }
    
    /**
     * Does segmentation data management activities such as
     * firing power selection, segmentation category updates,
     * and targeting.
     */
    public void tick() {        
        
    	// Heat above one tick's cooling means no shot next tick, so just track. At zero heat
    	// neither branch runs and the gun keeps its last aim, so the fire check below can see the
    	// turn finish.
    	if (bot.getGunHeat() > bot.getGunCoolingRate()) {
    		doAiming(false);  /* still cooling down */
    	} else if (bot.getGunHeat() > 0 && bot.getGunTurnRemaining() < 20) {
    		doAiming(true);   /* about to fire and nearly lined up, so get better aim */
    	}
    		
        // Same orbit-direction sign as in doAiming, stored with the wave.
        int clockwise = bot.target.velocity * Math.sin(bot.target.heading - Util.absoluteBearing(bot.target.location, bot.location)) > 0 ? -1 : 1;

        // get a list of the segment indexes for all segmentations
        int[] indices = new int[segments.length];
        // Records the target's current segment in every segmentation so that, when this wave
        // passes, all 16 can learn from it.
        for (int i = 0; i < segments.length; ++i)
            indices[i] = segments[i].getIndex(bot.target);

        // add new target position as a wave
        Wave newest = new Wave(bot.location, bot.target.location, bot.time, power, clockwise, 
                firingSegmentation, indices, firingSegment);      
        
        // fire power
        newest.fired = false;
        // Fires only once heat is zero and the gun turn has finished, and only if we can afford
        // the power and the target still has energy.
        if (bot.getGunHeat() == 0 && Utils.isNear(bot.getGunTurnRemaining(), 0) 
        		&& power > 0 && bot.getEnergy() > power && bot.target != null 
        		&& !Utils.isNear(bot.target.energy, 0) && bot.target.name != null 
        		&& !bot.target.name.contains("WaveSurfingChallengeBot")) {
            bot.setFire(power);
            newest.fired = true;
            powerFired += power;
            ++shotsFired;
        }
        
        // Every tick adds a wave, fired or not, so segmentations learn from unfired waves too.
        waves.add(newest);
        
        // manage old waves
        manageWaves();        
    }
    
    /**
     * Updates currently waves and removes them if they are survived or hit.
     */
    private void manageWaves() {
        // find waves the target is crossing
        long time = bot.time; 
        for (Iterator<Wave> i = waves.iterator(); i.hasNext();) {
            Wave w = i.next();
            // The wave has passed the target once its travelled radius exceeds the distance from
            // its origin to the target.
            if ((time - w.ctime) * w.velocity > w.origin.distance(bot.target.location)) {
                // update segmentations
                int j = 0;
                for (Segmentation s : segments) {
                    // Each segmentation records the guess factor at its own stored index; the
                    // final flag is true only for the segmentation that aimed a wave actually
                    // fired.
                    s.registerHit(Wave.getGuessFactor(w, bot.target.location.x, bot.target.location.y), 
                            w.indices[j], w.fired && j == w.segmentation);
                    ++j;
                }
                
                // remove wave
                i.remove();
            }
        }
    }
    
    /**
     * Detects waves that hit targets.
     */
    public void useEvent(Event e) {
        if (e instanceof BulletHitEvent) {          
            markHit(((BulletHitEvent)e).getBullet());
        } else if ((e instanceof RobotDeathEvent || e instanceof WinEvent) && bot.getOthers() == 0) {
            // end of round stats 
    		System.out.println("<<< gun stats >>>\n" 
    				+ shotsHit + " of " + shotsFired +" shots fired hit (" 
    						+ (shotsFired > 0 ? Math.round(shotsHit / shotsFired * 100) : 0) + "%).\n" 
    				+ powerHit + " of " + powerFired + " power fired hit (" 
    						+ (shotsFired > 0 ? Math.round(powerHit / powerFired * 100) : 0) + "%).\n" 
    				+ "Average power was " + (shotsFired > 0 ? (float)Math.round((powerFired / shotsFired) * 100) / 100 : 0));
        }
    }
    
    /**
     * Marks waves that hit targets.
     */
    private void markHit(Bullet bullet) {
        // A bullet matches a fired wave with the same speed and power whose radius is within 50 px
        // of the bullet; only the first matching wave is credited.
        for (Wave w : waves)
            if (w.fired && Utils.isNear(bullet.getVelocity(), w.velocity) && Utils.isNear(bullet.getPower(), w.power)
                    && Math.abs(w.origin.distance(bullet.getX(), bullet.getY()) - (bot.time - w.ctime) * w.velocity) < 50) {
            	// Credits only the segmentation and segment that chose the aim for this wave.
            	segments[w.segmentation].registerSuccess(w.bestSegment);
                powerHit += bullet.getPower();
                ++shotsHit;
                return;
            }
    }
    
    /** Paints aiming attempts. */
    public void doPaint(Graphics2D g) {
        g.setStroke(new BasicStroke(2));
        // Paints only in one-on-one battles.
        if (bot.getOthers() == 1) {
            double time = bot.getTime();
            for (Wave w : waves) {
                // only draw waves that were actually fired
                if (!w.fired)
                    continue;
                double radius = (time - w.ctime) * w.velocity;
                double arcSegment = w.extent / NUM_WAVEBUCKETS;
                // Bucket brightness runs from 0.15 to 1 in proportion to the bucket's value over
                // the segment maximum.
                double[] buckets = segments[w.segmentation].getBuckets(w.bestSegment);
                double max = segments[w.segmentation].getMaximum(w.bestSegment);
                for (int i = 0; i < NUM_WAVEBUCKETS; ++i) {
                    // Arc i spans from -extent/2 to +extent/2 around the wave heading, mirrored by
                    // the wave's orbit direction.
                    double segmentHeading = w.heading + w.clockwise * (arcSegment * i - w.extent / 2);
                    g.setColor(Color.getHSBColor(0.9583f, 0.83f, 
                            (float)(0.15 + 0.85 * buckets[i] / max)));
                    // x uses sin and y uses cos because Robocode headings are measured clockwise
                    // from north.
                    g.drawLine((int)(w.origin.x + (radius + 2) * Math.sin(segmentHeading - arcSegment / 2)), 
                            (int)(w.origin.y + (radius + 2) * Math.cos(segmentHeading - arcSegment / 2)), 
                            (int)(w.origin.x + (radius + 2) * Math.sin(segmentHeading + arcSegment / 2)), 
                            (int)(w.origin.y + (radius + 2) * Math.cos(segmentHeading + arcSegment / 2)));
                }
                
                // segmentation category label
                g.setColor(Color.GRAY);
                // Each " / "-separated part of the label is drawn 10 px above the previous one at
                // the wave's leading edge.
                String[] seg = segments[w.segmentation].toString().split(" / ");
                for (int i = 0; i < seg.length; ++i) {
                    g.drawString(seg[i], (int)(w.origin.x + (radius + 2) * Math.sin(w.heading + w.extent / 2)), 
                            (int)(w.origin.y + (radius + 2) * Math.cos(w.heading + w.extent / 2)) - i * 10);
                }
            }
        }
        
    }
    
}
