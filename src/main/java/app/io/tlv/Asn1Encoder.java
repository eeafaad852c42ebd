/*
 * Writes ASN.1 tag-length-value data to an output stream. encode builds a root ObjectWriter and
 * writes one constructed element whose content a ContentWriter callback fills. It then releases
 * the writer and hands the stream to IoUtils. The content of each constructed element goes to a
 * child ObjectWriter bound to a temporary stream. That stream is either a LengthStream, which
 * buffers the bytes so their definite length can precede them, or a ChunkedStream, which opens
 * with the indefinite-length marker. Primitive elements write header, length and bytes straight to
 * the current stream, using a reusable scratch buffer for multi-byte numbers.
 */
package app.io.tlv;

import app.core.ArrayUtils;
import app.core.StringUtils;
import app.data.model.DebugLog;
import app.data.model.IoUtils;
import app.data.model.ReusableBuffer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicReference;

public final class Asn1Encoder
{
	// Public Types
	public interface ContentWriter
	{
		/**
		 * Called once per constructed element with the child writer; everything it writes becomes
		 * that element's content.
		 */
		void write(ObjectWriter writer) throws IOException;
	}
	
	
	// Static Functions
	private static final ReusableBuffer obtainBuffer(AtomicReference<ReusableBuffer> bufferRef, int minSize)
	{
		// Returns the buffer held in bufferRef, creating it on first use. An existing buffer is
		// reset, so bytes from an earlier number never leak into the next one, and it is grown to
		// at least minSize, which is never below 1.
		ReusableBuffer bytes = bufferRef.get();
		int size = Math.max(minSize, 1);
		
		if (bytes == null)
			bufferRef.set(bytes = new ReusableBuffer(size));
		else
		{
			bytes.reset();
			bytes.ensureCapacity(size);
		}
		
		return bytes;
	}
	
	
	// Functions
	public static final boolean tryEncode(OutputStream outStm, int flags, int tagClass, int tag, ContentWriter writer, int lengthEncoding)
	{
		// Same as encode, but failure comes back as false: the exception is logged and the stream
		// gets IoUtils.flushMode with the same flags instead of the flush-and-close step that ends
		// encode.
		try
		{
			encode(outStm, flags, tagClass, tag, writer, lengthEncoding);
			return true;
		}
		catch (IOException e)
		{
			DebugLog.error(Asn1Encoder.class, e, true);
			IoUtils.flushMode(outStm, flags);
			return false;
		}
	}
	
	public static final void encode(OutputStream outStm, int flags, int tagClass, int tag, ContentWriter writer, int lengthEncoding) throws IOException
	{
		// A fresh writer per call, released before the stream is handed to IoUtils so the writer
		// chain drops its stream and buffers.
		ObjectWriter objWriter = new ObjectWriter(outStm);
		
		objWriter.writeNested(tagClass, tag, writer, lengthEncoding);
		objWriter.release();
		IoUtils.flushAndCloseMode(outStm, flags);
	}
	
	
	// Nested Types
	public static final class ObjectWriter
	{
		// Members
		private final AtomicReference<ReusableBuffer> bufferRef = new AtomicReference<ReusableBuffer>(null);
		/**
		 * Scratch buffer for OID component numbers, kept apart from bufferRef, which header tags
		 * and lengths use; it is created only when an OID is written.
		 */
		private AtomicReference<ReusableBuffer> altBufferRef = null;
		private LengthStream lengthStream = null;
		private ChunkedStream chunkedStream = null;
		/**
		 * Child writer reused for every constructed element this writer opens, redirected to each
		 * new temporary stream.
		 */
		private ObjectWriter nested = null;
		private OutputStream outStm;
		
		
		// Constructor
		ObjectWriter(OutputStream outStm)
		{
			this.outStm = outStm;
		}
		
		// Private Functions
		private final LengthStream obtainLengthStream(boolean forceLongForm)
		{
			// One LengthStream per writer, rebound and emptied on each use; because it buffers
			// content until close, an element must be closed before this writer opens the next
			// one.
			if (lengthStream == null)
				lengthStream = new LengthStream(bufferRef, outStm, forceLongForm);
			else
				lengthStream.reuse(outStm, forceLongForm);
				
			return lengthStream;
		}
		
		private final ChunkedStream obtainChunkedStream() throws IOException
		{
			if (chunkedStream == null)
				chunkedStream = new ChunkedStream(outStm);
			else
				chunkedStream.rebind(outStm);
			
			// Written before any content, so the element's header is followed by the 0x80 length
			// byte.
			chunkedStream.writeStartMarker();
			return chunkedStream;
		}
		
		// 0 and 1 buffer the content to write a definite length (1 forces the long form), anything else uses the indefinite form
		private final OutputStream selectStream(int lengthEncoding) throws IOException
		{
			switch (lengthEncoding)
			{
				case 0:
				case 1:
				return obtainLengthStream(lengthEncoding == 1);
				
				default:
				return obtainChunkedStream();
			}
		}
		
		private final AtomicReference<ReusableBuffer> obtainAltBuffers()
		{
			if (altBufferRef == null)
				altBufferRef = new AtomicReference<ReusableBuffer>(null);
			
			return altBufferRef;
		}
		
		private final ObjectWriter obtainNested(OutputStream outStm)
		{
			if (nested == null)
				nested = new ObjectWriter(outStm);
			else
				nested.redirect(outStm);
			
			return nested;
		}
		
		// Base-128 encoding, high bit set on every byte but the last
		private static final void writeVarInt(OutputStream outStm, int value, AtomicReference<ReusableBuffer> bufferRef) throws IOException
		{
			if (value < 0 || value >= 0x80)
			{
				// Example: tag 200 has 8 significant bits, so numBytes is (8 + 6) / 7 = 2 and the
				// output is 0x81 then 0x48. A negative value counts all 32 bits and takes 5 bytes.
				int numBits = 32 - Integer.numberOfLeadingZeros((int)value);
				int numBytes = (numBits + 6) / 7;
				ByteArrayOutputStream subStm = obtainBuffer(bufferRef, numBytes);
				int shift;
			    
			    for (shift = numBytes - 1; shift >= 1; shift--)
					subStm.write(((int)(value >>> (shift * 7)) & 0x7F) | 0x80);
				
				subStm.write((int)value & 0x7F);
				subStm.writeTo(outStm);
			}
			else
				outStm.write(value);
		}
		
		private final void writeHeader(int tagClass, int flags, int tag) throws IOException
		{
			// Tags 0 to 30 fit in the low five bits of the identifier byte. Tag 31 and up, or a
			// negative tag, sets those bits to 0x1F and follows with the tag in base 128. Example:
			// class 0x80 with flag 0x20 and tag 3 gives 0xA3.
			if (tag < 0 || tag >= 0x1F)
			{
				outStm.write((tagClass | flags | 0x1F) & 0xFF);
				writeVarInt(outStm, tag, bufferRef);
			}
			else
				outStm.write((tagClass | flags | tag) & 0xFF);
		}
		
		// The first two components are combined as major * 40 + minor
		private static final void writeOidComponents(OutputStream outStm, String oid, AtomicReference<ReusableBuffer> altBufferRef) throws IOException
		{
			String[] components = oid.split("\\.");
			String majorString, minorString;
			int major, minor;
			int i;
			
			// Example: "1.2.840" first writes 1 * 40 + 2 = 42 as one byte, then 840 as 0x86 0x48.
			// Missing or non-numeric components count as 0.
			if (components.length > 0)
			{
				majorString = ArrayUtils.getObjectOrDefault(components, 0, null);
				minorString = ArrayUtils.getObjectOrDefault(components, 1, null);
				
				major = majorString == null ? 0 : StringUtils.parseIntOrDefault(majorString, 0);
				minor = minorString == null ? 0 : StringUtils.parseIntOrDefault(minorString, 0);
				
				writeVarInt(outStm, (major * 40) + minor, altBufferRef);
				
				for (i = 2; i < components.length; i++)
					writeVarInt(outStm, StringUtils.parseIntOrDefault(components[i], 0), altBufferRef);
			}
		}
		
		public final ObjectWriter writeNested(int tagClass, int tag, ContentWriter writer, int lengthEncoding) throws IOException
		{
			// 0x20 marks the element as constructed.
			writeHeader(tagClass, 0x20, tag);
			
			OutputStream tempStm = selectStream(lengthEncoding);
			
			// The child writes into the temporary stream rather than this writer's stream, and
			// closing that stream completes the element.
			writer.write(obtainNested(tempStm));
			tempStm.close();
			return this;
		}
		
		public final ObjectWriter writeBytes(int tagClass, int tag, byte[] input, int start, int length, boolean forceLongForm) throws IOException
		{
			writeHeader(tagClass, 0, tag);
			// Primitive content goes straight to outStm; a zero length writes only the 0 length
			// byte and skips the bytes.
			LengthStream.writeChunk(outStm, input, start, length, forceLongForm, bufferRef);
			return this;
		}
		
		public final ObjectWriter writeByteArray(int tagClass, int tag, byte[] input, boolean forceLongForm) throws IOException
		{
			return writeBytes(tagClass, tag, input, 0, input.length, forceLongForm);
		}
		
		public final ObjectWriter writeEmpty(int tagClass, int tag) throws IOException
		{
			writeHeader(tagClass, 0, tag);
			LengthStream.writeLength(outStm, 0, false, bufferRef);
			return this;
		}
		
		public final ObjectWriter writeOid(int tagClass, int tag, String oid, boolean forceLongForm) throws IOException
		{
			// The components are collected in the LengthStream, so after the header goes straight
			// to outStm, close can write the definite length ahead of them.
			OutputStream tempStm = obtainLengthStream(forceLongForm);
			
			writeHeader(tagClass, 0, tag);
			writeOidComponents(tempStm, oid, obtainAltBuffers());
			tempStm.close();
			return this;
		}
		
		final void release()
		{
			// Releases the child chain depth first, then unbinds and drops the cached streams and
			// scratch buffer; outStm stays null until redirect sets it.
			if (nested != null)
				nested.release();
			
			nested = null;
			
			if (lengthStream != null)
			{
				lengthStream.reuse(null, false);
				lengthStream = null;
			}
			
			if (chunkedStream != null)
			{
				chunkedStream.rebind(null);
				chunkedStream = null;
			}
			
			outStm = null;
			bufferRef.set(null);
		}
		
		final void redirect(OutputStream outStm)
		{
			this.outStm = outStm;
			
			// Keeps the cached streams pointed at the new target; the LengthStream also drops any
			// buffered bytes and resets its long-form flag to false.
			if (lengthStream != null)
				lengthStream.reuse(outStm, false);
			
			if (chunkedStream != null)
				chunkedStream.rebind(outStm);
		}
	}
	
	/**
	 * Buffers an element's content in the inherited byte array; close writes the definite length,
	 * then the buffered bytes, to outStm.
	 */
	public static final class LengthStream extends ByteArrayOutputStream
	{
		// Members
		private final AtomicReference<ReusableBuffer> bufferRef;
		private OutputStream outStm;
		private boolean forceLongForm;
		
		
		// Constructor
		public LengthStream(AtomicReference<ReusableBuffer> bufferRef, OutputStream outStm, boolean forceLongForm)
		{
			super(32);
			
			this.bufferRef = bufferRef;
			this.outStm = outStm;
			this.forceLongForm = forceLongForm;
		}
		
		// Overrides / Event Handlers
		@Override
		public final void close() throws IOException
		{
			writeChunk(outStm, buf, 0, count, forceLongForm, bufferRef);
			super.close();
		}

		// Functions
		static final void writeChunk(OutputStream outStm, byte[] chunk, int start, int length, boolean forceLongForm, AtomicReference<ReusableBuffer> bufferRef) throws IOException
		{
			if (writeLength(outStm, length, forceLongForm, bufferRef))
				outStm.write(chunk, start, length);
		}
		
		// Returns false when the length is zero and no content follows
		static final boolean writeLength(OutputStream outStm, int length, boolean forceLongForm, AtomicReference<ReusableBuffer> bufferRef) throws IOException
		{
			int numBits, numBytes, shift;
			ByteArrayOutputStream subStm;
			
			// Zero or negative lengths write 0 even when forceLongForm is set.
			if (length <= 0)
			{
				outStm.write(0);
				return false;
			}
			else if (forceLongForm || length >= 0x80)
			{
				// Long form: a count byte with the high bit set, then the length big-endian.
				// Example: 300 needs 9 bits, so numBytes is 2 and the output is 0x82 0x01 0x2C;
				// with forceLongForm, 5 becomes 0x81 0x05.
				numBits = 32 - Integer.numberOfLeadingZeros(length);
				numBytes = (numBits + 7) / 8;
				
				subStm = obtainBuffer(bufferRef, numBytes + 1);
				
				subStm.write(numBytes | 0x80);
				for (shift = numBytes - 1; shift >= 0; shift--)
					subStm.write((int)(length >>> (shift * 8)) & 0xFF);
				
				subStm.writeTo(outStm);
			}
			else
				outStm.write(length);
			
			return true;
		}
		
		public final void finish() throws IOException
		{
			// close does not empty the buffer, so reset is needed before the stream can collect
			// the next element.
			close();
			reset();
		}
		
		final void reuse(OutputStream outStm, boolean forceLongForm)
		{
			this.outStm = outStm;
			this.forceLongForm = forceLongForm;
			reset();
		}
	}
	
	/**
	 * Indefinite-length wrapper: writeStartMarker emits 0x80, and flushOnClose appends the two
	 * zero end-of-contents bytes before the base class's own handling.
	 */
	private static final class ChunkedStream extends IoUtils.CloseControlStream
	{
		// Constants
		private static final byte[] INDEFINITE_MARKER = { (byte)0x80 };
		private static final byte[] END_OF_CONTENTS = { 0, 0 };
		
		
		// Constructor
		ChunkedStream(OutputStream outStm)
		{
			super(outStm, 2);
		}
		
		// Overrides / Event Handlers
		@Override
		protected final void flushOnClose() throws IOException
		{
			write(END_OF_CONTENTS);
			super.flushOnClose();
		}
		
		// Functions
		final void rebind(OutputStream outStm)
		{
			// out is the base class's wrapped stream; release passes null here to unbind it.
			out = outStm;
		}
		
		final void writeStartMarker() throws IOException
		{
			write(INDEFINITE_MARKER);
		}
	}
}
