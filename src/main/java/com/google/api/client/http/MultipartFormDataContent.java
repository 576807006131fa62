package com.google.api.client.http;

/**
 * Multipart content of media type "multipart/form-data", each part named by its
 * Content-Disposition header.
 */
public class MultipartFormDataContent extends MultipartContent {

	public MultipartFormDataContent() {
		setMediaType(new HttpMediaType("multipart/form-data").setParameter("boundary",
				getBoundary()));
	}

	/**
	 * Adds a form part.
	 * 
	 * @param part The part to add
	 * @param name The form field name
	 * @param fileName The file name, or null for a part that is not a file
	 * @return This content
	 */
	public MultipartFormDataContent addPart(MultipartContent.Part part, String name,
			String fileName) {
		final HttpHeaders headers = (part.getHeaders() != null) ? part.getHeaders()
				: new HttpHeaders();
		final StringBuilder disposition = new StringBuilder("form-data; name=\"").append(name)
				.append('"');
		if (fileName != null) {
			disposition.append("; filename=\"").append(fileName).append('"');
		}
		headers.set("Content-Disposition", disposition.toString());
		part.setHeaders(headers);
		addPart(part);
		return this;
	}
}
