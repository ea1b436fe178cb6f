package com.evberen.analytics.plugin.impl;

import com.evberen.analytics.plugin.config.Configuration;
import com.evberen.analytics.plugin.intf.VideoAnalyticsPlugin;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sends each event, {"event": name, "tags": tags}, to the collector (HTTP + server URL +
 * COLLECTOR_END of the Configuration) with the agent token, on the sender thread. Events of an
 * analytics id that has not been validated are dropped; a failed send is only logged.
 */
public final class CollectorPlugin implements VideoAnalyticsPlugin {

	private static final Logger LOG = Logger.getLogger(CollectorPlugin.class
			.getSimpleName());

	/**
	 * One thread, shared with the validation of the analytics id, so an event waits for the
	 * validation asked for before it.
	 */
	private final Executor sender;
	private volatile String validatedId;

	public CollectorPlugin(Executor sender) {
		this.sender = sender;
	}

	/** The analytics id whose answer set the server URL and the agent token. */
	public void setValidatedId(String id) {
		validatedId = id;
	}

	private void send(final String event, final Map<String, String> tags) {
		final String id = Configuration.getAnalyticsId();
		sender.execute(() -> {
			if (id == null || !id.equals(validatedId)) {
				return;
			}
			Map<String, Object> body = new LinkedHashMap<>();
			body.put("event", event);
			body.put("tags", tags);
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(Configuration.HTTP
						+ Configuration.getServerURL() + Configuration.COLLECTOR_END).openConnection();
				String method = Configuration.getHttpMethod();
				connection.setRequestMethod(method == null ? "POST" : method);
				connection.setRequestProperty("agent-token", Configuration.getAgentToken());
				connection.setRequestProperty("Content-Type", "application/json");
				connection.setDoOutput(true);
				try {
					try (OutputStream out = connection.getOutputStream()) {
						out.write(new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
					}
					if (connection.getResponseCode() / 100 != 2) {
						LOG.warning(event + " refused: " + connection.getResponseCode());
					}
				} finally {
					connection.disconnect();
				}
			} catch (IOException e) {
				LOG.log(Level.WARNING, "Could not send " + event, e);
			}
		});
	}

	@Override public void handlePlayStart(Map<String, String> tags) { send("playStart", tags); }
	@Override public void handleResume(Map<String, String> tags) { send("resume", tags); }
	@Override public void handleSeek(Map<String, String> tags) { send("seek", tags); }
	@Override public void handleBufferStart(Map<String, String> tags) { send("bufferStart", tags); }
	@Override public void handleBufferEnd(Map<String, String> tags) { send("bufferEnd", tags); }
	@Override public void handlePause(Map<String, String> tags) { send("pause", tags); }
	@Override public void handlePlayerLoad(Map<String, String> tags) { send("playerLoad", tags); }
	@Override public void handleError(Map<String, String> tags) { send("error", tags); }
	@Override public void handleAdStart(Map<String, String> tags) { send("adStart", tags); }
	@Override public void handleAdEnd(Map<String, String> tags) { send("adEnd", tags); }
	@Override public void handleAdSkip(Map<String, String> tags) { send("adSkip", tags); }
	@Override public void handleAdEndByUser(Map<String, String> tags) { send("adEndByUser", tags); }
	@Override public void handlePlayEndByUser(Map<String, String> tags) { send("playEndByUser", tags); }
	@Override public void handlePlayEnd(Map<String, String> tags) { send("playEnd", tags); }
}
