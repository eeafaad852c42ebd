/*
 * RC4 stream cipher on top of CipherCore: initState runs the key schedule over a 256-byte
 * permutation, and processBlocks XORs each input byte with the next keystream byte.
 */
package crypto.cipher;

public final class Rc4Cipher extends CipherCore {

	/**
	 * Keys up to 256 bytes, block size 1, a 16-byte vector, and 258 bytes of state: the
	 * permutation plus two indices stored at 256 and 257.
	 */
	private static final CipherSpec RC4_SPEC = new CipherSpec(256, 1, 16, 256 + 2, true);

	public Rc4Cipher(CipherMode mode){
		super(RC4_SPEC, mode);
	}

	@Override
	final void processBlocks(byte[] input, int inputOff, byte[] output, int outputOff, int msgLen){
		byte[] state = this.engineState;

		// The indices are read back from the state array so the keystream carries on across calls.
		int x = state[256] & 0xff;
		int y = state[257] & 0xff;

		for(int n = 0; n < msgLen; n++){

			x++;
			x %= 256;

			int subsX = state[x] & 0xFF;
			y = (y + subsX) % 256;

			byte bufX = state[x];
			state[x] = state[y];
			state[y] = bufX;

			int subsY = state[x] & 0xFF;
			subsX = state[y] & 0xFF;
			int subsZ = (subsX + subsY) % 256;
			byte z = state[subsZ];

			output[outputOff] = (byte) (z ^ input[inputOff]);

			inputOff++;
			outputOff++;

		}

		// Storing both indices back lets the next call, or a restored copy, pick up from exactly
		// this point.
		state[256] = (byte) x;
		state[257] = (byte) y;
	}

	@Override
	final void initState(byte[] key, int keyOff, int keyLen){
		byte[] keyBuf = new byte[256];
		byte[] state = this.engineState;

		final int keyMax = 255;

		// An empty key leaves the key buffer all zero, and the schedule still runs.
		if(keyLen <= 0){
			for(int i = 0; i <= keyMax; ++i){
				state[i] = (byte) i;
				keyBuf[i] = 0;
			}
		}else{
			for(int i = 0; i <= keyMax; ++i){
				state[i] = (byte) i;
				// Repeats the key cyclically. For example, a 5-byte key puts key[keyOff + 2] at
				// positions 2, 7 and 12.
				keyBuf[i] = key[i % keyLen + keyOff];
			}
		}

		int subsX;
		for(int x = 0, y = 0; x <= keyMax; ++x){
			subsX = state[x] & 0xFF;
			int keyX = keyBuf[x] & 0xFF;
			y = (y + subsX + keyX) % 256;
			byte bufX = state[x];
			state[x] = state[y];
			state[y] = bufX;
		}

		// Both indices start at zero for the first keystream byte.
		state[256] = 0;
		state[257] = 0;
	}

}
