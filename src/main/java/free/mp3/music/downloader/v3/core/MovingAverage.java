/*
 * Keeps a circular window of integer samples, five by default, and averages only the non-zero
 * ones.
 */
package free.mp3.music.downloader.v3.core;

public class MovingAverage {

    private int[] samples;
    private int index;

    public MovingAverage() {
        this(5);
    }

    /**
     * windowSize must be positive: zero makes the first add throw, and a negative size fails here.
     */
    public MovingAverage(int windowSize) {
        samples = new int[windowSize];
        index = 0;
    }

    // Averages only the non-zero samples.
    public int average() {
        int sum = 0;
        int counter = 0;
        for (int sample : samples) {
            if (sample != 0) {
                sum = sum + sample;
                counter++;
            }
        }
        // Integer division truncates, so samples 3 and 4 give 3; with every sample zero the result
        // is 0.
        return counter > 0 ? sum / counter : sum;
    }

    /**
     * Overwrites the oldest slot; adding 0 drops that slot from the average.
     */
    public void add(int value) {
        samples[index] = value;
        index++;
        if (index >= samples.length) {
            index = 0;
        }
    }
}
