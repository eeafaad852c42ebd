/*
 * Decides how message bytes reach a cipher core's block function. Only an ECB-style mode is
 * provided, as a shared instance created lazily. The mode sets the core's state flag after
 * processing.
 */
package crypto.cipher;

import app.data.model.ClassNames;

import java.security.InvalidKeyException;

public abstract class CipherMode {

	private static CipherMode instance;

	public static final CipherMode getInstance(){
		if(instance == null){
			instance = new EcbMode();
		}
		return instance;
	}

	abstract void apply(CipherCore cipher, byte[] input, int inputOff, byte[] output, int outputOff, int msgLen)
			throws InvalidKeyException;

	final void checkLength(CipherCore cipher) throws InvalidKeyException{
		// Always throws. It is reached only after the message tail has failed the block-size
		// check.
		throw new InvalidKeyException("Message length for " + ClassNames.nameOf(this) +
				" must be a multiple of " + cipher.spec.blockSize + " bytes");
	}

	private static final class EcbMode extends CipherMode {

		EcbMode(){
			// no need to do anything
		}

		@Override
		final void apply(CipherCore cipher, byte[] input, int inputOff, byte[] output, int outputOff, int msgLen)
				throws InvalidKeyException{
			// Ciphers with block size 1, such as RC4, take the whole message in one call with no
			// length check.
			if(cipher.spec.blockSize == 1){
				cipher.processBlocks(input, inputOff, output, outputOff, msgLen);
				cipher.setState(4);
				return;
			}
			int i, ivSize;
			ivSize = cipher.spec.ivSize;
			int end = msgLen - ivSize;
			// Processes whole ivSize chunks. For example, msgLen 40 with ivSize 16 gives end 24;
			// chunks start at 0 and 16, and i stops at 32 and is stepped back to 16.
			for(i = 0; i <= end; i += ivSize){
				cipher.processBlocks(input, inputOff + i, output, outputOff + i, ivSize);
			}
			i -= ivSize;

			// Continuing the example, leftOver is 24 - 16 = 8, and that tail is processed at
			// offset i + ivSize = 32. With msgLen 8, i ends at -16 and the whole message counts as
			// the tail.
			int leftOver = end - i;
			// No tail left: it returns without setting state 4, so the flag keeps its earlier
			// value.
			if(leftOver <= 0){
				return;
			}
			// A tail that is not a whole number of blocks marks the core as padded (16) and
			// throws, which blocks further updates until a new key is set.
			if(leftOver % cipher.spec.blockSize != 0){
				cipher.setState(16);
				checkLength(cipher);
				return;
			}else{
				cipher.processBlocks(input, inputOff + i + ivSize, output, outputOff + i + ivSize, leftOver);
			}
			cipher.setState(4);
		}
	}
}
