package com.ralmeto.timtomtiagooblyne;

/**
 * Slows the inventory strip after a fling, moving stripOffset step by step until the velocity is
 * spent.
 */
class FlingRunnable implements Runnable {
    final float startVelocity;
    final GameThread owner;
    private int position;
    private float velocity;
    
    FlingRunnable(GameThread owner, float startVelocity) {
        this.owner = owner;
        this.startVelocity = startVelocity;
    }

    @Override
    public void run() {
        try {
            velocity = startVelocity;

            // decelerate the board until the velocity falls below the threshold
            while (Math.abs(velocity) > 20) {
                // Each step divides velocity by 1.04. From 900 it takes about 98 steps to reach
                // 20.
                velocity /= 1.04F;
                // The cast truncates, so once the velocity is under 90 a step moves the board 0.
                position = owner.stripOffset + (int)(velocity / 90);
                if (owner.canOffsetBoard(position)) {
                    owner.stripOffset = position;
                    Thread.sleep(10);
                }
            }
        } catch(InterruptedException e) {

        } finally {
            // Runs after both a normal end and an interrupt.
            owner.flinging = false;
        }
    }
}
