/*
 * Spring calls setApplicationContext when it creates this component, and that fills the static
 * field both lookups read. Until then, or in a process without this component, each lookup answers
 * null.
 */
package com.rensaza.optimus.core.context;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Holds the root Spring context; static bean lookups answer null where there is no such bean
 */
@Component
public class SpringContextHolder implements ApplicationContextAware {

	private static ApplicationContext applicationContext;

	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		applicationContext = context;
	}

	public static Object getBean(String name) {
		if (applicationContext == null || !applicationContext.containsBean(name)) {
			return null;
		}
		return applicationContext.getBean(name);
	}

	public static <T> T getBean(Class<T> clazz) {
		if (applicationContext == null) {
			return null;
		}
		try {
			// A type with several beans throws NoUniqueBeanDefinitionException, which is a
			// subclass of NoSuchBeanDefinitionException, so that case also ends in null.
			return applicationContext.getBean(clazz);
		} catch (NoSuchBeanDefinitionException e) {
			return null;
		}
	}
}
