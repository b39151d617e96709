package com.dranotia.cloudprint.dispatch;

public class StubResponseSource implements ResponseSource {
	@Override
	public String fetch(String user, String password) {
		// Ignores its arguments and returns the stored response; isShutdown always reports false.
		return response;
	}

	@Override
	public void shutdown() {
	}

	public void setResponse(final String response) {
		this.response = response;
	}

	private String response;

	@Override
	public boolean isShutdown() {
		return false;
	}
}
