/*
 * Checked exception that carries a numeric code. The entry point uses that code as the process
 * exit status, and UNKNOWN_EXCEPTION stands for every other failure.
 */
package org.meltefen.decoder;

public class LzmaException extends Exception {

	private static final long serialVersionUID = 3604868007141842219L;

	public static final int INPUT_FILE_NOT_FOUND = 2;
	public static final int OUTPUT_FOLDER_NOT_FOUND = 3;
	public static final int UNKNOWN_EXCEPTION = 100;
	public static final int INPUT_FILE_IS_TOO_SHORT = 101;
	public static final int INCORRECT_STREAM_PROPERTIES = 102;
	public static final int CAN_NOT_READ_STREAM_SIZE = 103;
	public static final int ERROR_IN_DATA_STREAM = 104;

	private int code;

	/**
	 * The message only states the code, for example "Code 104".
	 */
	public LzmaException(int code) {
		super("Code " + code);
		this.code = code;
	}
	public LzmaException(String message, int code) {
		super(message);
		this.code = code;
	}
	public int getCode() {
		return code;
	}
}
