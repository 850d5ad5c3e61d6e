// Stand-in for the Matter SDK's payload parser: reads and writes "MT:" QR codes (base-38) and 11/21-digit manual codes.
package chip.setuppayload;

public class SetupPayloadParser {
  private static final String ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-.";
  private static final String PREFIX = "MT:";
  private static final int PAYLOAD_BITS = 88;

  public static class SetupPayloadException extends Exception {
    public SetupPayloadException(String message) {
      super(message);
    }
  }

  public static class UnrecognizedQrCodeException extends Exception {
    public UnrecognizedQrCodeException(String qrCode) {
      super("not a Matter QR code: " + qrCode);
    }
  }

  public static class InvalidEntryCodeFormatException extends Exception {
    public InvalidEntryCodeFormatException(String entryCode) {
      super("not a Matter manual pairing code: " + entryCode);
    }
  }

  public SetupPayload parseQrCode(String qrCodeString) throws UnrecognizedQrCodeException, SetupPayloadException {
    if (qrCodeString == null || !qrCodeString.startsWith(PREFIX)) {
      throw new UnrecognizedQrCodeException(qrCodeString);
    }
    String body = qrCodeString.substring(PREFIX.length());
    int end = body.indexOf('*');
    byte[] bytes = base38Decode(end < 0 ? body : body.substring(0, end), qrCodeString);
    if (bytes.length * 8 < PAYLOAD_BITS) {
      throw new UnrecognizedQrCodeException(qrCodeString);
    }
    // Bits past the 88 fixed ones are ignored here, whereas the Matter SDK reads them as optional
    // TLV data.
    int[] at = {0};
    int version = (int) bits(bytes, at, 3);
    int vendorId = (int) bits(bytes, at, 16);
    int productId = (int) bits(bytes, at, 16);
    int flow = (int) bits(bytes, at, 2);
    int capabilities = (int) bits(bytes, at, 8);
    int discriminator = (int) bits(bytes, at, 12);
    long pin = bits(bytes, at, 27);
    if (version != 0 || flow == 3 || !SetupPayload.isValidSetupPinCode(pin)) {
      throw new SetupPayloadException("invalid payload in " + qrCodeString);
    }
    return new SetupPayload(version, vendorId, productId, flow, capabilities, discriminator, pin);
  }

  public SetupPayload parseManualEntryCode(String entryCodeString)
      throws InvalidEntryCodeFormatException, SetupPayloadException {
    String code = entryCodeString == null ? "" : entryCodeString.replace("-", "").replace(" ", "");
    if (!code.matches("\\d{11}|\\d{21}") || !verhoeffValid(code)) {
      throw new InvalidEntryCodeFormatException(entryCodeString);
    }
    int chunk1 = Integer.parseInt(code.substring(0, 1));
    int chunk2 = Integer.parseInt(code.substring(1, 6));
    int chunk3 = Integer.parseInt(code.substring(6, 10));
    boolean vidPid = (chunk1 & 0x4) != 0;
    if (chunk1 > 7 || vidPid != (code.length() == 21) || chunk2 > 0xFFFF || chunk3 > 0x1FFF) {
      throw new InvalidEntryCodeFormatException(entryCodeString);
    }
    int shortDiscriminator = ((chunk1 & 0x3) << 2) | (chunk2 >> 14);
    long pin = (chunk2 & 0x3FFF) | ((long) chunk3 << 14);
    if (!SetupPayload.isValidSetupPinCode(pin)) {
      throw new SetupPayloadException("invalid PIN in " + entryCodeString);
    }
    int vendorId = vidPid ? Integer.parseInt(code.substring(10, 15)) : 0;
    int productId = vidPid ? Integer.parseInt(code.substring(15, 20)) : 0;
    SetupPayload payload = new SetupPayload(0, vendorId, productId, vidPid ? 2 : 0, 0, shortDiscriminator, pin);
    payload.hasShortDiscriminator = true;
    return payload;
  }

  public String getQrCodeFromPayload(SetupPayload payload) {
    byte[] bytes = new byte[PAYLOAD_BITS / 8];
    int[] at = {0};
    put(bytes, at, payload.version, 3);
    put(bytes, at, payload.vendorId, 16);
    put(bytes, at, payload.productId, 16);
    put(bytes, at, payload.commissioningFlow, 2);
    put(bytes, at, payload.discoveryCapabilities, 8);
    put(bytes, at, payload.discriminator, 12);
    put(bytes, at, payload.setupPinCode, 27);
    // Only the 88 fixed bits are encoded here; unlike the Matter SDK, no optional TLV data is
    // appended.
    StringBuilder out = new StringBuilder(PREFIX);
    for (int i = 0; i < bytes.length; i += 3) {
      int n = Math.min(3, bytes.length - i);
      long value = 0;
      for (int j = 0; j < n; j++) {
        value |= (bytes[i + j] & 0xFFL) << (8 * j);
      }
      for (int c = 0; c < (n == 3 ? 5 : n == 2 ? 4 : 2); c++) {
        out.append(ALPHABET.charAt((int) (value % 38)));
        value /= 38;
      }
    }
    return out.toString();
  }

  /** 11 digits for the standard flow, 21 (with vendor and product ids) otherwise. */
  public String getManualEntryCodeFromPayload(SetupPayload payload) {
    boolean vidPid = payload.commissioningFlow != 0;
    int shortDiscriminator = payload.hasShortDiscriminator ? payload.discriminator : payload.discriminator >> 8;
    int chunk1 = (vidPid ? 0x4 : 0) | (shortDiscriminator >> 2);
    long chunk2 = ((long) (shortDiscriminator & 0x3) << 14) | (payload.setupPinCode & 0x3FFF);
    long chunk3 = payload.setupPinCode >> 14;
    String code = String.format("%d%05d%04d", chunk1, chunk2, chunk3);
    if (vidPid) {
      code += String.format("%05d%05d", payload.vendorId, payload.productId);
    }
    return code + verhoeffDigit(code);
  }

  private static long bits(byte[] bytes, int[] at, int count) {
    long value = 0;
    for (int i = 0; i < count; i++, at[0]++) {
      if ((bytes[at[0] / 8] >> (at[0] % 8) & 1) != 0) {
        value |= 1L << i;
      }
    }
    return value;
  }

  private static void put(byte[] bytes, int[] at, long value, int count) {
    for (int i = 0; i < count; i++, at[0]++) {
      if ((value >> i & 1) != 0) {
        bytes[at[0] / 8] |= (byte) (1 << (at[0] % 8));
      }
    }
  }

  private static byte[] base38Decode(String text, String original) throws UnrecognizedQrCodeException {
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    for (int i = 0; i < text.length(); i += 5) {
      int n = Math.min(5, text.length() - i);
      int bytes = n == 5 ? 3 : n == 4 ? 2 : n == 2 ? 1 : -1;
      if (bytes < 0) {
        throw new UnrecognizedQrCodeException(original);
      }
      long value = 0;
      for (int c = n - 1; c >= 0; c--) {
        int digit = ALPHABET.indexOf(text.charAt(i + c));
        if (digit < 0) {
          throw new UnrecognizedQrCodeException(original);
        }
        value = value * 38 + digit;
      }
      if (value >= 1L << (8 * bytes)) {
        throw new UnrecognizedQrCodeException(original);
      }
      for (int j = 0; j < bytes; j++) {
        out.write((int) (value >> (8 * j)) & 0xFF);
      }
    }
    return out.toByteArray();
  }

  private static final int[][] D = {
    {0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, {1, 2, 3, 4, 0, 6, 7, 8, 9, 5}, {2, 3, 4, 0, 1, 7, 8, 9, 5, 6},
    {3, 4, 0, 1, 2, 8, 9, 5, 6, 7}, {4, 0, 1, 2, 3, 9, 5, 6, 7, 8}, {5, 9, 8, 7, 6, 0, 4, 3, 2, 1},
    {6, 5, 9, 8, 7, 1, 0, 4, 3, 2}, {7, 6, 5, 9, 8, 2, 1, 0, 4, 3}, {8, 7, 6, 5, 9, 3, 2, 1, 0, 4},
    {9, 8, 7, 6, 5, 4, 3, 2, 1, 0}
  };
  private static final int[][] P = {
    {0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, {1, 5, 7, 6, 2, 8, 3, 0, 9, 4}, {5, 8, 0, 3, 7, 9, 6, 1, 4, 2},
    {8, 9, 1, 6, 0, 4, 3, 5, 2, 7}, {9, 4, 5, 3, 1, 2, 6, 8, 7, 0}, {4, 2, 8, 6, 5, 7, 3, 9, 0, 1},
    {2, 7, 9, 3, 8, 0, 6, 4, 1, 5}, {7, 0, 4, 6, 9, 1, 3, 2, 5, 8}
  };
  private static final int[] INV = {0, 4, 3, 2, 1, 5, 6, 7, 8, 9};

  private static int verhoeffDigit(String digits) {
    int c = 0;
    for (int i = 0; i < digits.length(); i++) {
      c = D[c][P[(i + 1) % 8][digits.charAt(digits.length() - 1 - i) - '0']];
    }
    return INV[c];
  }

  private static boolean verhoeffValid(String digits) {
    int c = 0;
    for (int i = 0; i < digits.length(); i++) {
      c = D[c][P[i % 8][digits.charAt(digits.length() - 1 - i) - '0']];
    }
    return c == 0;
  }
}
