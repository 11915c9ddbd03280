/*
 * Computes a CRC-16 over a string of space-separated hex bytes and returns the checksum as two
 * space-separated hex bytes. getCRC parses the tokens, CRC16_Calc folds each byte through
 * CRC16_calcByte starting from 0, and the result is padded and split back into bytes.
 */
package com.callavik.order;

/**
 *
 * crc16校验计算
 *
 */
public class CrcJY {

	public CrcJY() {
	}

	public static String getCRC(String data) {
		String tokens[] = data.split(" ");
		char[] bytes = new char[tokens.length];
		for (int i = 0; i < tokens.length; i++) {
			bytes[i] = (char) Integer.parseInt(tokens[i], 16);
		}
		short CRC;
		// The count is the number of tokens. For the single byte "01" the CRC is 0x1021, which is
		// returned as "10 21".
		CRC = CRC16_Calc(bytes, 0, tokens.length);
		String hex = Integer.toHexString(CRC & 0xffff).toString();
		hex = Order.addZeroForNum(hex, 4);
		StringBuffer sb = new StringBuffer(hex);
		sb.insert(2, " ");
		hex = sb.toString();
		tokens = hex.split(" ");
		String result = "";
		for (int i = 0; i < tokens.length; i++) {
			if (tokens[i].length() == 1) {
				tokens[i] = "0" + tokens[i];
			}
			if (i == 0) {
				result = tokens[i];
			} else {
				result += " " + tokens[i];
			}
		}
		return result;
	}

	private static short CRC16_calcByte(short crc, char b) {
		// The byte is XORed into the high half, then shifted out MSB-first for eight rounds,
		// XORing polynomial 0x1021 whenever bit 15 falls off.
		crc = (short) (crc ^ (short) b << 8);
		for (int i = 0; i < 8; i++) {
			if ((crc & 0x8000) == 0x8000)
				crc = (short) ((crc << 1) ^ 0x1021);
			else
				crc = (short) (crc << 1);
		}
		return ((short) (crc & 0xffff));
	}

	private static short CRC16_Calc(char[] bytes, int start, int count) {
		short CRC = 0;
		int i = start;
		while (count > 0) {
			CRC = CRC16_calcByte(CRC, bytes[i++]);
			count--;
		}
		return CRC;
	}
}
