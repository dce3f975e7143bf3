package com.daldato.acceleratecore.base.framework.impl;

import com.daldato.acceleratecore.base.contract.Component;
import com.daldato.acceleratecore.base.contract.ComponentGroup;
import com.daldato.acceleratecore.base.contract.ServiceLocator;

import java.util.Map;

public abstract class ServiceRegistry implements ServiceLocator {
	protected class ServiceBinding {
		/**
		 * classes[i] pairs with instances[i]; instances must be at least as long as classes.
		 */
		public Class<?>[] classes = null;

		public Component[] instances = null;

		public ServiceBinding(Class<?>[] classes, Component[] instances) {
			this.classes = classes;
			this.instances = instances;
		}
	}
	
	protected Map<Class<?>, ServiceBinding> factories = null;

	/**
	 * Find the first index of a certain class inside a binding.
	 * 
	 * @param objBucket
	 *            Target binding to be searched.
	 * @param objClass
	 *            Class to be used in the search
	 * @return Index of the class in the binding. -1 will be returned if nothing
	 *         can be found.
	 */
	private int indexOfClass(ServiceBinding objBucket, Class<?> objClass) {
		int objIndex = -1;

		if (objBucket == null || objBucket.classes == null
				|| objBucket.classes.length == 0) {
			return objIndex;
		} else if (objClass == null) {
			return 0;
		}

		for (int i = 0; i < objBucket.classes.length; i++) {
			// Identity comparison: only the exact registered class matches, never a subclass.
			if (objClass == objBucket.classes[i]) {
				objIndex = i;
				break;
			}
		}

		return objIndex;
	}

	private ServiceBinding findBinding(Class<?> objClass) {
		ServiceBinding result = null;

		if (objClass == null) {
			return result;
		}

		result = factories.get(objClass);

		return result;
	}

	@Override
	public Component locate(Class<?> objClass) {
		return getServiceFor(objClass, null);
	}

	public Component getServiceFor(Class<?> objClass, Class<?> implClass) {
		Component comInst = null;

		// the input class of component is invalid
		if (objClass == null || !Component.class.isAssignableFrom(objClass)) {
			return comInst;
		}

		ServiceBinding objBucket = findBinding(objClass);
		if (objBucket == null) {
			return comInst;
		}

		int objIndex = indexOfClass(objBucket, implClass);

		if (-1 == objIndex) {
			return comInst;
		}

		// dynamically create an instance of the implClass with reflection
		if (ComponentGroup.class.isAssignableFrom(objClass)) {
			// have only single instance of module
			synchronized (ServiceRegistry.class) {
				// reuse the instance if possible
				if (null != objBucket.instances[objIndex]) {
					comInst = objBucket.instances[objIndex];
				} else {
					try {
						comInst = ((Component) objBucket.classes[objIndex]
								.newInstance());

						// Cached only on success. A failed newInstance() leaves the slot null, so
						// the next call tries again.
						objBucket.instances[objIndex] = comInst;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			// have more instances of other components
			synchronized (ServiceRegistry.class) {
				try {
					// Needs an accessible no-argument constructor. Any failure is printed and
					// yields null.
					comInst = ((Component) objBucket.classes[objIndex]
							.newInstance());
				} catch (Exception e) {
					e.printStackTrace();
					comInst = null;
				}
			}
		}

		return comInst;
	}
}
