/*
 * Defines an immutable pair of ints that can be sent through a Parcel, with static helpers for
 * lists of pairs. The pair is written as first then second, and CREATOR reads them back in that
 * order. collectChain gathers the status pairs of DeviceNode ancestors, and containsPair searches
 * a list that may be null.
 */
package app.device.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import app.data.model.ParcelUtils;
import app.device.DeviceNode;
import app.device.model.TreeItem;

public final class IntPair
	implements Parcelable
{
	/*
		필드들
	*/
	private final
	int first,second;
	
	public static
	ArrayList<IntPair> readList(Parcel data) { return ParcelUtils.readTypedArrayList(data,CREATOR); }
	public static
	void writeList(Parcel data, List<IntPair> pairs) { ParcelUtils.writeTypedList(data,pairs); }

	// 상위 항목들을 따라 올라가며 DeviceNode의 값을 모음
	public static
	List<IntPair> collectChain(DeviceNode leaf) {
		TreeItem	   item=leaf;
		List<IntPair>  pairs=null;
		do {
			// The walk starts at the leaf's parent, so the leaf's own pair is never included;
			// pairs are added nearest ancestor first.
			item=item.getParent();
			if (item instanceof DeviceNode) {
				if (pairs==null) pairs=new ArrayList<>();
				pairs.add(((DeviceNode)item).getStatusInfo());
			}
		} while (item!=null);
		// Returns null rather than an empty list when no ancestor is a DeviceNode; containsPair
		// accepts that null.
		return pairs;
	}
	
	public static
	boolean containsPair(List<IntPair> pairs, int first, int second) {
		// A null list yields false, and a pair matches only when both its ints are equal to the
		// arguments.
		if (pairs!=null) for (IntPair pair: pairs)
			if (pair.first==first&&pair.second==second) return true;
		return false;
	}
	
	/*
		생성자
	*/
	public
	IntPair(int first, int second) {
		this.first=first;
		this.second=second;
	}
	
	/*
		Parcelable 지원
	*/
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel data, int flags) {
		ParcelUtils.writeInt(data,first);
		ParcelUtils.writeInt(data,second);
	}
	public static final 
	Parcelable.Creator<IntPair> CREATOR=new Parcelable.Creator<IntPair>() {
		@Override
		public IntPair createFromParcel(Parcel data) {
			// Java evaluates the arguments left to right, so the first readInt fills first,
			// matching the write order in writeToParcel.
			return new IntPair(ParcelUtils.readInt(data),ParcelUtils.readInt(data));
		}
		@Override
		public IntPair[] newArray(int size) { return new IntPair[size]; }
	};
}
