/**
 * Holds an int cut down to one byte and reports whether a given bit of that byte is set.
 */
public class Data {
	private byte bits;

	public Data() {
		bits = 0;
	}

	public Data(int i) {
		setBits(i);
	}

	public void setBits(int i) {
		bits = (byte) i;
	}

	public boolean isBitSet(int index) {
		if (((bits >> index) & 1) == 0) {
			return false;
		}
		return true;
	}

	public String toString() {
		return "currentBit:" + bits;
	}
}
