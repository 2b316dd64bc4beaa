/*
 * Drives a row of wheel item images as a moving highlight. A background thread steps the lit index
 * back and forth, slowing until it stops, then posts a finish callback that notifies MainActivity
 * and animates the chosen image. Local spins stop at a random point. Online spins keep stepping
 * until setOnlineResult names a target, then ease onto it, and a demo loop sweeps the items while
 * idle. View changes go through the Handler, which binds to the constructing thread's Looper, so
 * the wheel must be built on the UI thread. currentIndex, direction and targetItem are shared
 * between the worker threads and callers.
 */
package talnelio.puski.eszkerek;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import java.security.SecureRandom;
import java.util.ArrayList;

public class WheelView {
    /**
     * Pulses the stopped item to 1.5 times its size and back, scaled about its centre.
     */
    private final ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    /**
     * A full turn about the centre, played instead of the pulse when the stopped item's value is
     * 5000.
     */
    private final RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    private final Handler handler = new Handler();
    /**
     * Runs on the Handler's thread after a spin ends. It reports the animated and watching flags
     * to the activity before animating the lit item, if there is one.
     */
    private final Runnable finish = new Runnable() {
        public void run() {
            activity.onSpinFinished(animated, watching);
            if (getCurrentItem() != null) {
                getCurrentItem().image.startAnimation((getCurrentItem().value == 5000) ? rotateAnimation : scaleAnimation);
            }
        }
    };
    private final MainActivity activity;
    /**
     * -1 means no item is lit; any other value indexes items.
     */
    int currentIndex = -1;
    SecureRandom random;
    /**
     * Holds +1 or -1; step reverses it at either end of the list.
     */
    int direction = 1;
    Thread rotateThread = null;
    Thread demoThread = null;
    boolean animated = false;
    boolean watching = false;
    /**
     * Marked volatile because setOnlineResult writes it from the caller's thread while the online
     * spin thread polls it.
     */
    volatile WheelItem targetItem = null;
    ArrayList<WheelItem> items = new ArrayList<WheelItem>(13);
    private int theme = 0;

    /**
     * Both animations repeat once in reverse mode, so each plays forward and then back. This takes
     * 200 ms for the pulse and 500 ms for the turn.
     */
    public WheelView(MainActivity activity, int theme) {
        this.activity = activity;
        random = new SecureRandom();
        this.theme = theme;
        scaleAnimation.setDuration(100);
        scaleAnimation.setRepeatCount(1);
        scaleAnimation.setRepeatMode(Animation.REVERSE);

        rotateAnimation.setDuration(250);
        rotateAnimation.setRepeatCount(1);
        rotateAnimation.setRepeatMode(Animation.REVERSE);
    }

    // moves the highlight one item, bouncing back at both ends
    private void step(boolean sound) {
        if (currentIndex == -1) {
            setCurrentIndex(0);
            direction = 1;
        } else {
            if (sound) SoundPlayer.playSound(2, 1.0);
            if (currentIndex == items.size() - 1) direction = -1;
            if (currentIndex == 0) direction = 1;
            setCurrentIndex(currentIndex + direction);
        }
    }

    /**
     * Returns the gap in list positions between item and the lit item; for example, items at 1 and
     * 3 give 2. An item that is not in the list, or a missing lit item, counts as position 0.
     */
    int distanceBetween(WheelItem item) {
        int itemPosition = 0, currentPosition = 0;
        int i = 0;
        for (WheelItem it : items) {
            if (item == it) itemPosition = i;
            if (getCurrentItem() == it) currentPosition = i;
            i++;
        }
        return Math.abs(itemPosition - currentPosition);

    }

    public WheelItem getCurrentItem() {
        if (currentIndex != -1) return items.get(currentIndex);
        else return null;
    }

    /**
     * The old item is darkened and the new one lit through posted runnables, so worker threads can
     * call this. The posts run in order, so the old image goes dark before the new one lights.
     */
    public void setCurrentIndex(int value) {
        if (currentIndex != -1) {
            handler.post(new ItemStateRunnable(true, items.get(currentIndex)));
        }

        currentIndex = value;

        if (currentIndex != -1) {
            handler.post(new ItemStateRunnable(false, items.get(currentIndex)));
        }
    }

    public void addItem(ImageView image, String name, double value, WheelItemType type) {

        WheelItem item = new WheelItem(image, name, value, type, activity, theme);
        // The new item will sit at index items.size(), and it starts light only when that equals
        // currentIndex.
        if (items.size() == currentIndex) item.showLight();
        else item.showDark();
        items.add(item);
    }

    /**
     * Maps "zero", "half" and "double" (in any case) to 0, 0.5 and 2, and parses any other text as
     * a double. The first item with exactly that value becomes the target. If none matches, the
     * last item valued 0 is used instead. Text that fails to parse leaves targetItem null, so a
     * waiting online spin keeps stepping.
     */
    public void setOnlineResult(String target) {
        Log.i("Wheel", "OnlineRotateStop [" + target + "]");
        try {
            // Cleared first so that a failed lookup never leaves an earlier target in place.
            targetItem = null;

            double val = (target.compareToIgnoreCase("zero") == 0) ? 0 :
                    (target.compareToIgnoreCase("half") == 0) ? 0.5 :
                            (target.compareToIgnoreCase("double") == 0) ? 2
                                    :
                                    Double.parseDouble(target);

            for (WheelItem item : items)
                if (item.value == val) {
                    targetItem = item;
                    break;
                }

            if (targetItem == null) {
                Log.e("OnlineRotateStop", "!!!!!!!!!!!!! Wheel item not found:[" + target + "] - default to zero");
                for (WheelItem item : items) if (item.value == 0) targetItem = item;
            } else Log.i("OnlineRotateStop", "   _onlineRotateResult=" + targetItem.toString());
        } catch (Exception e) {
            Log.e("OnlineRotateStop", "!!!!!!!!!!!!! Invalid value:[" + target + "]");
        }
    }

    /**
     * Returns early if a spin thread is still alive. The spin runs in three phases: 10 to 19
     * warm-up steps, stepping until targetItem is set, then approach steps until the lit item is
     * the target.
     */
    public void startOnlineSpin(final boolean watcherMode) {
        Log.i("Wheel", "OnlineRotateStart  watching=" + watcherMode);
        if (isSpinning()) {
            Log.w("Wheel", "Rotate - already rotating - quit");
            return;
        }

        targetItem = null;
        watching = true;
        rotateThread = new Thread() {
            public void run() {
                // Both watcher mode and the quick-spin setting cap each sleep at 100 ms.
                boolean fastMode = (activity.getSettings().isQuickSpin() || watcherMode);
                int steps = random.nextInt(10) + 10;
                int stepLength = 50;
                int speedLimit = 200;
                try {
                    for (int x = 0; x < steps; x++) {
                        if (isInterrupted()) break;
                        step(true);
                        if (!fastMode) Thread.sleep(stepLength);
                        else Thread.sleep((stepLength > 100) ? 100L : stepLength);
                        // Each warm-up step lengthens the delay by 0 to 14 ms, capped at 200 ms.
                        stepLength += random.nextInt(15);
                        if (stepLength > 200) stepLength = 200;
                    }

                    // keep spinning until the online result arrives
                    while ((targetItem == null) && (!isInterrupted())) {
                        step(true);
                        if (!fastMode) Thread.sleep(stepLength);
                        else Thread.sleep((stepLength > 100) ? 100L : stepLength);
                    }

                    // comingBack latches once the distance shrinks between two steps. After that,
                    // within 8 positions of the target the delay limit rises from 200 ms to 1000
                    // ms, so the highlight visibly slows before landing. Each approach step adds
                    // 50 to 99 ms to the delay.
                    int prevPos = -1;
                    boolean comingBack = false;
                    while (getCurrentItem() != targetItem && !isInterrupted()) {
                        int pos = distanceBetween(targetItem);
                        if (prevPos != -1) {
                            if (!comingBack) {
                                comingBack = (prevPos > pos);
                                prevPos = pos;
                            }
                        } else prevPos = pos;
                        if (comingBack && pos < 8) speedLimit = 1000;
                        stepLength += random.nextInt(50) + 50;
                        if (stepLength > speedLimit) stepLength = speedLimit;
                        step(true);
                        if (!fastMode) Thread.sleep(stepLength);
                        else Thread.sleep((stepLength > 100) ? 100L : stepLength);
                        Log.i("OnlineRotateStart", "   disctanceNow/Prev" + pos + "/" + prevPos + "  speed=" + stepLength + "  speedLimit=" + speedLimit + "  coming=" + comingBack);
                    }
                    // The finish callback is skipped when the thread was interrupted, as reset
                    // does.
                    if (!isInterrupted()) handler.post(finish);
                } catch (InterruptedException e) {
                    Log.w("Wheel", "Rotate Thread: InterruptedException!");
                }
            }
        };
        rotateThread.start();
    }

    /**
     * Returns early while a demo thread is alive. Each loop clears the highlight and waits about
     * four seconds in 100 ms slices. It then takes 2n-1 silent steps, which for n items lights the
     * first item, walks to the last and comes back to the first.
     */
    public void startDemo() {
        Log.i("Wheel", "Demo");
        if (isDemoRunning()) {
            Log.w("Wheel", "Demo - already demoing - quit");
            return;
        }

        demoThread = new Thread() {
            public void run() {
                try {
                    while (true) {
                        if (isInterrupted()) break;
                        setCurrentIndex(-1);
                        int pause = 40;
                        while (pause-- > 0) {
                            if (!isInterrupted()) Thread.sleep(100);
                            else break;
                        }

                        int cycles = items.size() * 2 - 1;
                        while (cycles-- > 0) {
                            if (isInterrupted()) break;

                            step(false);
                            Thread.sleep(70);
                        }
                    }
                    Log.i("Wheel", "Demo thread finished");
                } catch (InterruptedException e) {
                    Log.w("Wheel", "Rotate Demo: InterruptedException!");
                }
            }
        };
        demoThread.start();
    }


    /**
     * Each item reloads its image in the new theme while keeping its current dark or light state.
     */
    public void setTheme(int theme) {
        this.theme = theme;
        for (WheelItem item : items) item.setItemTheme(theme);
    }

    /**
     * Ignored while a spin thread is alive. The local spin takes 15 to 34 quick steps. It then
     * keeps adding a growing increment to the delay until the delay passes a random limit of 1000
     * to 1499 ms, so the last steps are the slowest. In quick-spin mode each sleep is capped at 50
     * ms.
     */
    public void startSpin(final boolean animated) {

        Log.i("Wheel", "Rotate");
        if (isSpinning()) {
            Log.w("Wheel", "Rotate - already rotating - quit");
            return;
        }

        this.animated = animated;
        watching = false;

        rotateThread = new Thread() {
            public void run() {
                int steps = random.nextInt(20) + 15;
                boolean fastMode = activity.getSettings().isQuickSpin();
                int speed = 25;
                try {
                    for (int x = 0; x < steps; x++) {
                        if (isInterrupted()) break;
                        step(true);
                        if (fastMode) Thread.sleep((speed > 50) ? 50L : speed);
                        else Thread.sleep(speed);
                        speed += random.nextInt(15);
                    }

                    int maxSpeed = random.nextInt(500) + 1000;
                    int speedStep = 100;
                    while (speed < maxSpeed && !isInterrupted()) {
                        // speedStep grows by 100 per step. Starting from a delay near 300, the
                        // first increments are 100 to 299, then 200 to 399, so the slowdown takes
                        // only a few steps.
                        speed += random.nextInt(200) + speedStep;
                        speedStep += 100;
                        step(true);
                        if (fastMode) Thread.sleep((speed > 50) ? 50L : speed);
                        else Thread.sleep(speed);
                    }

                    // When the wheel stops on a SETCONST item, it moves one more step about half
                    // the time: only 499 of the 1000 possible draws exceed 500.
                    if (getCurrentItem() != null && getCurrentItem().type == WheelItemType.WHEEL_ITEM_TYPE_SETCONST) {
                        if (random.nextInt(1000) > 500) {
                            step(true);
                            Thread.sleep((fastMode && speed > 50) ? 50 : speed);
                        }
                    }
                    if (!isInterrupted()) handler.post(finish);

                } catch (InterruptedException e) {
                    Log.w("Wheel", "Rotate Thread: InterruptedException!");
                }
            }
        };
        rotateThread.start();
    }

    public Boolean isDemoRunning() {
        return (demoThread != null && demoThread.isAlive());
    }

    public Boolean isSpinning() {
        return (rotateThread != null && rotateThread.isAlive());
    }

    /**
     * Interrupts the spin and waits up to 200 ms for it to end, stops the demo, then clears the
     * highlight.
     */
    public void reset() {
        if (isSpinning()) {
            rotateThread.interrupt();
            try {
                rotateThread.join(200L);
            } catch (InterruptedException ex) {
                Log.e("Wheel", "Reset - _threadRotate.join() failed");
            }
        }
        stopDemo();
        setCurrentIndex(-1);
    }

    /**
     * Waits up to one second for the demo thread to end, then clears any highlight it left lit.
     */
    public void stopDemo() {
        if (isDemoRunning()) {
            demoThread.interrupt();
            try {
                demoThread.join(1000L);
            } catch (InterruptedException ex) {
                Log.e("Wheel", "Restart - _threadDemo.join() failed");
            }
            setCurrentIndex(-1);
        }
    }

    public enum WheelItemType {
        WHEEL_ITEM_TYPE_ADDNUMBER, WHEEL_ITEM_TYPE_MULTI, WHEEL_ITEM_TYPE_SETCONST
    }

    /**
     * Carries one dark or light change so it can be posted to the Handler and applied on that
     * thread.
     */
    public class ItemStateRunnable implements Runnable {
        private boolean dark;
        private WheelItem item;

        public ItemStateRunnable(boolean dark, WheelItem item) {
            this.dark = dark;
            this.item = item;
        }

        public void run() {
            // The item being left shows its dark image.
            if (dark) item.showDark();
            else item.showLight();
        }
    }

    /**
     * Holds one wheel slot. Its image resource name is built from name, state and theme: name "x"
     * in theme 2 shown dark resolves "button_x_dark_2" through RegionCatalog.drawableId.
     */
    public class WheelItem {
        public int theme = 0;
        public ImageView image;
        public double value;
        public String name;
        public WheelItemType type;
        /**
         * Remembers the last shown state so that setItemTheme redraws the same state in the new
         * theme.
         */
        private boolean dark = false;

        public WheelItem(ImageView image, String name, double value, WheelItemType type, Context context, int theme) {
            this.image = image;
            this.value = value;
            this.name = name;
            this.type = type;
            this.theme = theme;
        }

        public void showDark() {
            dark = true;
            image.setImageResource(RegionCatalog.drawableId("button_" + name + "_dark_" + Integer.toString(theme)));
            image.invalidate();
        }

        public void setItemTheme(int theme) {
            this.theme = theme;
            if (dark) showDark();
            else showLight();
        }

        public void showLight() {
            dark = false;

            image.setImageResource(RegionCatalog.drawableId("button_" + name + "_light_" + Integer.toString(theme)));
            image.invalidate();
        }

        /**
         * Used in log lines; for example, a MULTI item valued 2 gives "WHEEL_ITEM_TYPE_MULTI /
         * 2.0".
         */
        public String toString() {
            return type.toString() + " / " + Double.toString(value);
        }
    }


}
