/*
 * One process-wide map from names to objects: one screen stores a value with addParameter, the
 * next reads it with getParameter, and entries stay until removeParameter or the process ends.
 */
package it.evnovex.borghiandsagre.Util;

import java.util.HashMap;

/**
 * Hands objects from one screen to the next, keyed by name.
 */
public class SingletonParametersBridge {

	private static SingletonParametersBridge instance;

	private HashMap<String, Object> parametri = new HashMap<String, Object>();

	private SingletonParametersBridge() {
	}

	/**
	 * synchronized so two threads calling it at once still get a single instance.
	 */
	public static synchronized SingletonParametersBridge getInstance() {
		if (instance == null) {
			instance = new SingletonParametersBridge();
		}
		return instance;
	}

	public void addParameter(String nome, Object valore) {
		// A second put under the same name replaces the earlier value; getParameter gives null for
		// a name never added or already removed.
		parametri.put(nome, valore);
	}

	public Object getParameter(String nome) {
		return parametri.get(nome);
	}

	public void removeParameter(String nome) {
		parametri.remove(nome);
	}
}
