package com.evberen.analytics.plugin.config;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides the configuration data for the application, this class accesses the
 * 'config.properties' file that contains the needed configuration to work with.
 */
public final class Configuration {

    // The system property "analytics.base.url" replaces the fixed address (tests point it at this machine).
    public static String ANALYTICSBASEURL         = System.getProperty("analytics.base.url", "http://203.0.113.10:8081/sdk/validation?analytics_id=");
    public static String ANALYTICSPRODBASEURL     = "http://location.api.cdn.example/sdk/validation?analytics_id=";
    public static String OS                       = "android";
    public static String VERSION                  = "v2";
    public static boolean isLive                   = false;

	private Configuration() {
		// Private constructor to lock the use to the static methods only
	}

	/**
	 * Manipulated to define and access the data of the 'config.properties'
	 * file.
	 */
	private static final Logger LOG = Logger.getLogger(Configuration.class
			.getSimpleName());
	/**
	 * Built once when the class is first used. All getters and setters below share this one table,
	 * and setters overwrite whatever load() put there.
	 */
	private static final Properties PROPERTIES = load();
	
	public static final String HTTP 				= "http://";
	public static final String COLLECTOR_END     	= "/analytics/v1/aggregation/aggregate";

	/**
	 * Will load the table of properties.
	 * 
	 * @return Returns the data in the properties file.
	 */
	private static Properties load() {
		try {
			Properties prop = new Properties();
			if (prop.isEmpty()) {
				prop.load(Thread.currentThread().getContextClassLoader()
						.getResourceAsStream("config.properties"));
			}

			return prop;
		} catch (Throwable t) {
			LOG.log(Level.SEVERE, "Could not load configuration from 'config.properties'");
			return new Properties();
		}
	}

	/**
	 * Defines the server location url.
	 * 
	 * @return String of the url location.
	 */
	public static String getServerURL() {
		// Returns null when the key has never been set.
		return PROPERTIES.getProperty("server.aggregation.point");
	}

	/**
	 * Sets a {@code String} value to the server location.
	 * 
	 * @param url
	 *            The url location, example 'http://localhost:80'.
	 */
	public static void setServerURL(String url) {
		// Properties is a Hashtable, so a null url throws NullPointerException rather than
		// clearing the entry. The same holds for the other setters.
		PROPERTIES.setProperty("server.aggregation.point", url);
	}

	/**
	 * Sets a {@code String} value to the analytics Id.
	 * 
	 * @param id
	 *            The analytics Id.
	 */
	public static void setAnalyticsId(String id) {
		PROPERTIES.setProperty("agent.analytics.id", id);
	}

	public static String getAnalyticsId() {
		return PROPERTIES.getProperty("agent.analytics.id");
	}

	/**
	 * Sets a {@code String} value to the agent token.
	 * 
	 * @param token
	 *            The security token.
	 */
	public static void setAgentToken(String token) {
		PROPERTIES.setProperty("agent.auth.token", token);
	}

	/**
	 * Provides the agent auth token.
	 * 
	 * @return String of the auth token.
	 */
	public static String getAgentToken() {
		return PROPERTIES.getProperty("agent.auth.token");
	}

	/**
	 * Sets a {@code String} value to the default HTTP method.
	 * 
	 * @param method
	 *            The HTTP method, e.g. 'POST' or 'GET'.
	 */
	public static void setHttpMethod(String method) {
		PROPERTIES.setProperty("http.default.method", method);
	}

	/**
	 * Defines the HTTP method used to send the tracking event.
	 * 
	 * @return String of the HTTP method.
	 */
	public static String getHttpMethod() {
		return PROPERTIES.getProperty("http.default.method");
	}
}
