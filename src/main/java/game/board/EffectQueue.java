/*
 * Keeps timed visual effects in one list per board cell, plus one global list for effects placed
 * at (-1, -1), and counts how many are still running. addEffect files each new effect by its
 * coordinates and raises the count. advanceAll moves every effect forward by the same time step,
 * lowers the count for each one that expires, then drops those effects. clearAll empties every
 * list and zeroes the count, and consumeBusy reads the count to report whether effects are still
 * running.
 */
package game.board;

import java.util.ArrayList;

public class EffectQueue {
    // 효과 큐는 각 타일별로 일련의 효과들을 큐를 통해 적용시킨다.
    public ArrayList[][] queues;
    public ArrayList globalQueue;
    /**
     * Effects added minus effects that expired in advanceAll; clearAll sets it back to zero.
     */
    private int activeEffectCount = 0;
    /**
     * Set while effects run, so one more call to consumeBusy still reports true after they end.
     */
    private boolean busy = false;

    EffectQueue(int xMax, int yMax) {
        this.globalQueue = new ArrayList();
        this.queues = new ArrayList[xMax][yMax];
        for(int x = 0; x < xMax; x++) {
            for(int y = 0; y < yMax; y++) {
                this.queues[x][y] = new ArrayList();
            }
        }
    }

    /**
     * Picks the list from the effect's own coordinates and removes that exact effect from it.
     */
    void removeEffect(TimedEffect effect) {
        ArrayList queue;

        if(effect.getX() == -1 && effect.getY() == -1) {
            queue = globalQueue;
        } else {
            queue = queues[effect.getX()][effect.getY()];
        }
        queue.remove(effect);
    }
    void clearAll() {
        for(ArrayList[] queueLine : queues) {
            for(ArrayList queue : queueLine) {
                queue.clear();
            }
        }
        this.globalQueue.clear();
        activeEffectCount = 0;
    }
    /**
     * Returns the live list, so callers see and change the queue itself.
     */
    ArrayList getSlot(int x, int y) {
        return queues[x][y];
    }
    /**
     * Traced over three calls: with one effect running it returns true and sets busy; after that
     * effect expires it returns true once and clears busy; the next call returns false.
     */
    boolean consumeBusy() {
        if(activeEffectCount != 0) {
            // 시간 효과가 작동하는 중이라면 busy를 활성화
            busy = true;
            return true;
        }
        else if(busy) {
            busy = false;
            return true;
        } else {
            // no active effects
            return false;
        }
    }
    /**
     * x and y both -1 send the effect to the global list; any other pair must index a cell.
     */
    void addEffect(int x, int y, int effectType, long duration, long delay, int[] origin) {
        TimedEffect effect = new TimedEffect(x, y, effectType, duration, delay, origin);
        if(x == -1 && y == -1) {
            this.globalQueue.add(effect);
        } else {
            this.queues[x][y].add(effect);
        }
        activeEffectCount++;
    }

    // 모든 시간 효과들 진행
    void advanceAll(long timeDelta) {
        // Expired effects are gathered here and removed after the loops, because removing from a
        // list inside its for-each would throw ConcurrentModificationException.
        ArrayList<TimedEffect> expired = new ArrayList<>();
        for(TimedEffect e : (ArrayList<TimedEffect>) this.globalQueue) {
            e.advance(timeDelta);
            if(e.isExpired()) {
                expired.add(e);
                activeEffectCount--;
            }
        }
        for(ArrayList[] queueLine : queues) {
            for(ArrayList queue : queueLine) {
                for(TimedEffect e : (ArrayList<TimedEffect>) queue) {
                    e.advance(timeDelta);
                    if(e.isExpired()) {
                        expired.add(e);
                        activeEffectCount--;
                    }
                }
            }
        }
        for(TimedEffect e : expired) {
            removeEffect(e);
        }
    }
}
