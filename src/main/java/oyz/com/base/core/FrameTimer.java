/*
 * Plays through a list of frame durations in milliseconds, working out the current frame from
 * wall-clock time and looping back to the first frame after the total duration. Frames must be
 * added before start, which does nothing while the list is empty. getCurrentFrame moves the index
 * forward only when it is called.
 */
package oyz.com.base.core;

import java.util.ArrayList;
import java.util.List;

public class FrameTimer {
    private long startTime;
    private long totalDuration;
    private boolean stopped = true;
    private long frameEnd;
    private int frameIndex;
    private List<Long> frameDurations = new ArrayList<>();

    public void start() {
        if (frameDurations.size() == 0) {
            return;
        }

        stopped = false;
        // frameEnd is the end of the current frame, measured from startTime, which is set back by
        // the frames before it, so a restart goes on from the current frame.
        frameEnd = 0;
        for (int i = 0; i <= frameIndex; i++) {
            frameEnd += frameDurations.get(i);
        }
        // Example with frames of 100 ms and frameIndex 2: frameEnd is 300, and startTime is set
        // 200 ms in the past.
        startTime = System.currentTimeMillis() - (frameEnd - frameDurations.get(frameIndex));
    }

    @SuppressWarnings("SameParameterValue")
    public void setUniformFrames(int count, long duration) {
        frameDurations.clear();
        // Resets the total so it counts only the new frames.
        totalDuration = 0;
        for (int i = 0; i < count; i++) {
            this.addFrame(duration);
        }
    }

    public void addFrame(long duration) {
        frameDurations.add(duration);
        totalDuration += duration;
    }

    public void reset() {
        stopped = true;
        frameIndex = 0;
        frameEnd = 0;
    }

    @SuppressWarnings("unused")
    public void stop() {
        stopped = true;
    }

    @SuppressWarnings("unused")
    public boolean isStopped() {
        return stopped;
    }

    @SuppressWarnings("unused")
    public int getCurrentFrame() {
        if (stopped) {
            return frameIndex;
        }

        long dur = System.currentTimeMillis() - startTime;

        // Once the total duration has passed, the timer restarts from frame 0.
        if (dur > totalDuration) {
            reset();
            start();
        } else if (dur > frameEnd) {
            // Moves at most one frame per call, even if more than one frame end has passed since
            // the last call.
            frameIndex++;
            frameEnd = frameEnd + frameDurations.get(frameIndex);
        }

        return frameIndex;
    }
}
