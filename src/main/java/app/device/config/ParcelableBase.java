package app.device.config;

import app.model.ParcelWritable;

/**
 * common base class for parcel writable elements
 */
abstract class ParcelableBase implements ParcelWritable
{
}
