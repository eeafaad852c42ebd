/*
 * Holds a cipher's fixed sizes, passed as key, block, vector then state length, plus whether the
 * engine state is copied.
 */
package crypto.cipher;

class CipherSpec {

	final int maxKeySize;
	final int stateSize;
	final int blockSize;
	final int ivSize;
	final boolean hasExtraBlock;

	CipherSpec(int maxKeySize, int blockSize, int ivSize, int stateSize, boolean hasExtraBlock){
		this.maxKeySize = maxKeySize;
		this.blockSize = blockSize;
		this.ivSize = ivSize;
		this.stateSize = stateSize;
		this.hasExtraBlock = hasExtraBlock;
	}

}
