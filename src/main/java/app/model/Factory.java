/*
 * Builds instances from a parameter. InstanceFactory ignores that parameter and returns either the
 * fixed item it was given or a new object of its stored class.
 */
package app.model;

import app.data.model.ClassNames;

public interface Factory<Instance, Param> {

	Instance create(Param param);

	public static final class InstanceFactory<Instance> implements Factory<Instance, Object> {

		private Instance instance = null;
		private final Class<? extends Instance> type;

		public InstanceFactory(Class<? extends Instance> type){
			this.type = type;
		}

		public InstanceFactory(Instance item){
			@SuppressWarnings("unchecked")
			Class<? extends Instance> instanceType = (Class<? extends Instance>) item.getClass();
			this.type = instanceType;
			this.instance = item;
		}

		@Override
		public final Instance create(Object param){
			return resolve();
		}

		/**
		 * Returns the item passed to the constructor if there is one. Otherwise it builds a fresh
		 * instance on every call and never caches it.
		 */
		public final Instance resolve(){
			Instance item = instance;
			if(item == null){
				item = ClassNames.newInstance(type);
			}
			return item;
		}

	}

}
