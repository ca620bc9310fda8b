/**
 * Keys recorded by slot: 0 left soft, 1 right soft, 2 fire, 3 up, 4 down, 5 left, 6 right.
 */
public class InputState {
    private int[] values = new int[7];
    // Set when a key is recorded, cleared when the screen reads the state.
    private boolean pending;

    public void record(int slot, int value) {
        // slot must be 0 to 6; any nonzero value counts as pressed.
        values[slot] = value;
        pending = true;
    }

    public boolean isPressed(int slot) {
        // Any read clears pending, even for a key not pressed, so hasPending reports only
        // recordings since the last read.
        pending = false;
        return values[slot] != 0;
    }

    public boolean isAnyPressed() {
        pending = false;
        for (int i = 0; i < values.length; i++) {
            if (values[i] != 0) {
                return true;
            }
        }
        return false;
    }

    public void clear() {
        for (int i = 0; i < values.length; i++) {
            values[i] = 0;
        }
        pending = false;
    }

    public boolean hasPending() {
        return pending;
    }
}
