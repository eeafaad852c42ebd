/*
 * Base for ciphers. setKeyAndIv runs the subclass key schedule and prepares a starting vector, and
 * update then sends data through a CipherMode, which calls back into processBlocks. A state field
 * guards update, so update is refused until a key is set. restart rewinds to the stored vector
 * and, when the spec has an extra block, to the saved engine state.
 */
package crypto.cipher;

import app.core.ArrayUtils;
import app.data.model.BitUtils;
import app.data.model.DebugLog;

import java.security.InvalidKeyException;

public abstract class CipherCore {

	final CipherSpec spec;

	/**
	 * State owned by the subclass, sized by spec.stateSize.
	 */
	protected final byte[] engineState;
	private final byte[] workBlock;
	private final byte[] extraBlock;

	private CipherMode mode;
	private byte[] savedIv = null;
	// state flags: 1 = no key, 2 = key set, 4 = data processed, 16 = padded, 32 = restarted
	private int state = 1;

	/**
	 * Vector fixed during key setup and copied back by restart.
	 */
	final byte[] iv;

	int offset = 0;

	CipherCore(CipherSpec spec, CipherMode mode){
		this.spec = spec;
		this.mode = mode;

		workBlock = new byte[spec.ivSize];
		iv = new byte[spec.ivSize];

		engineState = new byte[spec.stateSize];

		// Only specs with an extra block keep a copy of the keyed engine state to restore later.
		if(spec.hasExtraBlock){
			extraBlock = new byte[spec.stateSize];
		}else{
			extraBlock = null;
		}
	}

	private final void checkState(int expected) throws InvalidKeyException{
		// The flags are single bits, so a mask such as 2|4|32 names several accepted states. State
		// 16 gets its own message because ECB mode sets it after a bad message length.
		if(!BitUtils.anyBitSet(expected, state)){
			if(state == 16){
				throw new InvalidKeyException("Cipher has already been padded, cannot process message");
			}else{
				throw new InvalidKeyException("Cipher is not in valid state for this action");
			}
		}
	}

	abstract void processBlocks(byte[] input, int inputOff, byte[] output, int outputOff, int msgLen);

	abstract void initState(byte[] key, int keyOff, int keyLen);

	private final void reset(){
		state = 1;
	}

	public final void restart(){
		// A second restart with no work in between does nothing, since state stays 32 until the
		// mode or setKey changes it.
		if(state != 32){
			state = 32;

			offset = 0;

			if(savedIv != null){
				processBlocks(iv, 0, savedIv, 0, iv.length);
			}

			// Copies the working block back into iv and, if the copy is kept, restores the engine
			// state, so processing starts again from the keyed starting point.
			ArrayUtils.cpBytes(workBlock, iv);

			if(extraBlock != null){
				ArrayUtils.cpBytes(extraBlock, engineState);
			}
		}
	}

	public final void update(byte[] input, int inputOff, byte[] output, int outputOff, int msgLen)
			throws InvalidKeyException{
		// allowed after key set, data processed or restart
		checkState(2 | 4 | 32);
		mode.apply(this, input, inputOff, output, outputOff, msgLen);
	}

	public final void processAll(byte[] buf) throws InvalidKeyException{
		update(buf, 0, buf, 0, buf.length);
	}

	public final void setKey(byte[] key){
		setKeyRange(key, 0, key.length);
	}

	public final void setKeyRange(byte[] key, int offset, int length){
		// Key only, with no vector: the working block is filled with byte -128 and then run
		// through processBlocks to derive the vector.
		setKeyAndIv(key, offset, length, null, 0, 0, (byte) -128);
	}

	public final void setKeyAndIv(byte[] key, int keyOff, int keyLen, byte[] iv, int ivOff, int ivLen, byte ivFill){
		// Setting state to 1 first means update stays refused if the key schedule throws partway
		// through.
		reset();

		// Oversized keys and vectors are cut to the spec limits with a debug warning instead of
		// being refused. For example, a 300-byte key on the RC4 spec is cut to 256 bytes.
		if(keyLen > spec.maxKeySize){
			if(DebugLog.enabled){
				DebugLog.warn(this, "key size is too large: " + keyLen + " (maximum: " + spec.maxKeySize + ")");
			}
			keyLen = spec.maxKeySize;
		}
		if(ivLen > spec.ivSize){
			if(DebugLog.enabled){
				DebugLog.warn(this, "vector size is too large: " + ivLen + " (maximum: " + spec.ivSize + ")");
			}
			ivLen = spec.ivSize;
		}

		initState(key, keyOff, keyLen);

		// Saves the freshly keyed state so it can be restored below and on restart.
		if(extraBlock != null){
			ArrayUtils.cpBytes(engineState, extraBlock);
		}

		ArrayUtils.fillBytes(workBlock, ivFill);

		// A given vector is copied over the fill bytes, and a shorter one leaves the rest at
		// ivFill. Without a vector, the fill block is processed in place, and the saved state is
		// then restored so this step does not advance the engine.
		if(ivLen > 0 && iv != null){
			ArrayUtils.cpBytes(iv, ivOff, workBlock, 0, ivLen);
		}else{
			processBlocks(workBlock, 0, workBlock, 0, workBlock.length);
			if(extraBlock != null){
				ArrayUtils.cpBytes(extraBlock, engineState);
			}
		}

		ArrayUtils.cpBytes(workBlock, this.iv);

		state = 2;
	}

	/**
	 * Lets modes record the result of processing: 4 after success, 16 after a bad length.
	 */
	final void setState(int state){
		this.state = state;
	}

}
