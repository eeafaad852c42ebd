package app.units;

import app.device.BluetoothDeviceModel;

/**
 * Приёмник одного объекта модели.
 */
public interface RowVisitor
  {
    /**
     * Receives one device model object per call.
     */
    void visit(BluetoothDeviceModel data);
  }
