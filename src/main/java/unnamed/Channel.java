package unnamed;

/**
 * An SMS channel from the billing settings: "name,type,number,yuan per message,message text".
 */
public final class Channel {

	private final String[] fields = new String[5];

	Channel(String line) {
		int start = 0;
		for (int i = 0; i < fields.length; i++) {
			int end = line.indexOf(',', start);
			if (end == -1) {
				end = line.length();
			}
			fields[i] = line.substring(start, end).trim();
			start = end + 1;
		}
	}

	public String getName() {
		return fields[0];
	}

	/**
	 * @return 3 for a hands-free channel (是否免提), whose messages go out without asking
	 */
	public int getType() {
		return Integer.parseInt(fields[1]);
	}

	String getNumber() {
		return fields[2];
	}

	int getPrice() {
		return Integer.parseInt(fields[3]);
	}

	String getText() {
		return fields[4];
	}
}
