/*
 * Describes which network a URL loader should use, as a parcelable value that can cross process or
 * component boundaries. writeTo records the concrete class along with the value, so readFrom can
 * rebuild either variant. dispatchTo applies the binding to an AbstractUrlLoader, either pinning
 * it to a Network or leaving it as it is.
 */
package app.net.binding;

import android.net.Network;
import android.os.Parcel;
import android.os.Parcelable;

import app.data.model.ParcelUtils;
import app.download.AbstractUrlLoader;

public abstract class NetworkBinding implements Parcelable {

  public static NetworkBinding readFrom(Parcel in) {
    return (NetworkBinding) ParcelUtils.readRequiredParcelable(in);
  }

  public static void writeTo(Parcel out, NetworkBinding binding) {
    ParcelUtils.writeParcelableWithClass(out, binding);
  }

  /**
   * Private, so the two nested classes are the only possible subclasses.
   */
  private NetworkBinding() {
  }

  public abstract void dispatchTo(AbstractUrlLoader<?> loader);

  @Override
  public final int describeContents() {
    return 0;
  }

  public static final class NetworkHandle extends NetworkBinding {

    public static final Parcelable.Creator<NetworkHandle> CREATOR = new Parcelable.Creator<NetworkHandle>() {
      @Override
      public NetworkHandle createFromParcel(Parcel source) {
        return new NetworkHandle(source);
      }

      @Override
      public NetworkHandle[] newArray(int size) {
        return new NetworkHandle[size];
      }
    };

    private final Network network;

    public NetworkHandle(Network network) {
      this.network = network;
    }

    /**
     * Reads the network the same way writeToParcel writes it; the two must stay in step or later
     * fields in the parcel shift.
     */
    private NetworkHandle(Parcel in) {
      network = (Network) ParcelUtils.readRequiredParcelable(in);
    }

    @Override
    public void dispatchTo(AbstractUrlLoader<?> loader) {
      loader.setNetwork(network);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      ParcelUtils.writeParcelableWithClass(dest, network);
    }
  }

  public static final class EmptyBinding extends NetworkBinding {

    public static final Parcelable.Creator<EmptyBinding> CREATOR = new Parcelable.Creator<EmptyBinding>() {
      @Override
      public EmptyBinding createFromParcel(Parcel source) {
        return new EmptyBinding();
      }

      @Override
      public EmptyBinding[] newArray(int size) {
        return new EmptyBinding[size];
      }
    };

    public EmptyBinding() {
    }

    /**
     * Leaves the loader's network setting unchanged.
     */
    @Override
    public void dispatchTo(AbstractUrlLoader<?> loader) {
    }

    /**
     * Writes nothing, and CREATOR reads nothing back, so the surrounding parcel data stays
     * aligned.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
  }
}
