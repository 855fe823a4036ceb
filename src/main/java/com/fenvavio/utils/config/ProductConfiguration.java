package com.fenvavio.utils.config;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;

/**
 * The configuration of the running product.
 */
public class ProductConfiguration {
	private static final IConfigurationSettings settings = entry -> true;

	/**
	 * @return the settings of the running product: it supports every entry
	 */
	public static IConfigurationSettings getConfigurationSettings() {
		return settings;
	}

	/**
	 * @return the name of the running product
	 */
	public static String getProductName() {
		return getProductName(false);
	}

	/**
	 * @param full with the version of the product
	 * @return the name of the running product
	 */
	public static String getProductName(boolean full) {
		IProduct product = Platform.getProduct();
		if (product == null) {
			return "Eclipse IDE"; //$NON-NLS-1$
		}
		if (full && product.getDefiningBundle() != null) {
			return product.getName() + ' ' + product.getDefiningBundle().getVersion();
		}
		return product.getName();
	}
}
