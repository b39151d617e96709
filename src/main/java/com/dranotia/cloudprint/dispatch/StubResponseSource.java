package com.dranotia.cloudprint.dispatch;

public class StubResponseSource implements ResponseSource {
	@Override
	public String fetch(String requestPath, String body) {
		// Ignores its arguments and returns the stored response; isValid always reports false.
		return response;
	}

	@Override
	public void reset() {
	}

	public void setResponse(final String response) {
		this.response = response;
	}

	private String response;

	@Override
	public boolean isValid() {
		return false;
	}
}
