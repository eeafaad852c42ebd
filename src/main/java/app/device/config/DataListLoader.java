/*
 * Loads a ConfigModel from a JSON source by handing DataLoadTask a DataWrapper around the model.
 * The wrapper routes each incoming field to the model's handleRecord. The requested keys come from
 * ConfigModel.appendSettings, and the result is the same model instance, filled in place.
 */
package app.device.config;

import app.data.model.JsonReader;
import app.data.model.ResourceContext;
import java.util.ArrayList;
import java.util.List;

/**
 * The task's working value is the wrapper, and Type is what callers get back from buildResult.
 */
public final class DataListLoader<Type extends ConfigModel<? extends DatedParcelData>> extends DataLoadTask<DataListLoader.DataWrapper<Type>, Type> {
	private final boolean sorted;

	/**
	 * sorted is kept only for requestKeys, which passes it on to ConfigModel.appendSettings.
	 */
	public DataListLoader(final ResourceContext context, final CommandPrefix prefix,
			final Type target, final boolean sorted) {
		// The wrapper is created once here, so every record read during the task updates this one
		// target.
		super(context, prefix, new DataWrapper<>(target), 7, 0L, 5000L, false);
		this.sorted = sorted;
	}

	@Override
	final protected List<String> requestKeys(final DataWrapper<Type> value) {
		final ArrayList<String> result = new ArrayList<>();
		// With no value there is nothing to ask for, so an empty key list is returned rather than
		// failing.
		if (value == null) {
			return result;
		}

		final Type target = value.get();
		ConfigModel.appendSettings(target, result, this.sorted);
		return result;
	}

	@Override
	final Type buildResult(final DataWrapper<Type> result) {
		// Returns the wrapped target itself, so the caller gets the object that handleRecord
		// changed during loading.
		return result.get();
	}

	/**
	 * Adapts a ConfigModel to JsonReader.Document2 so the reader can push fields into it without
	 * knowing the model type.
	 */
	static final class DataWrapper<Type extends ConfigModel<? extends DatedParcelData>> implements JsonReader.Document2 {
		private final Type target;

		DataWrapper(final Type target) {
			this.target = target;
		}

		@Override
		public final boolean readField(final JsonReader jr, final int itemIdx) {
			// The boolean from handleRecord tells the reader whether the field was taken.
			return this.target.handleRecord(jr, itemIdx);
		}

		final Type get() {
			return this.target;
		}
	}
}
