package jp.quavalor.appbox.marketing.sdk;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>This is utility to parse JavaScript URL interface for opening Appbox view.</p>
 */
public class AppboxJsUrlParser {
	/**
	 * Parsed URL.
	 */
	private Uri uri;
	
	/**
	 * Constructor
	 * @param url JS Interface URL.
	 * @throws IllegalArgumentException The parameter is null.
	 */
	public AppboxJsUrlParser(final String url) {
		// Rejects null instead of letting Uri.parse receive it.
		if (url == null)
			throw new IllegalArgumentException("Argument Error.");
		uri = Uri.parse(url);
	}
	
	/**
	 * Returns the parameters.
	 * @return If one or more parameters are found, returns the list of the parameters. Otherwise returns null or the empty list.
	 */
	public List<String> getAppboxArguments() {
		List<String> args = uri.getPathSegments();
		if (args != null && args.size() != 0) {
			// The path segment list is read-only, so work on a copy.
			args = new ArrayList<String>(args);
			// With no path segments the list is returned as is, so it may be empty.
			args.remove(0);
		}
		return args;
	}
	
	/**
	 * Returns the query string values corresponding to command.
	 * @param command Command string.
	 * @return The calling parameters of each command.
	 */
	public String getAppboxJsCmd(final String command) {
		return uri.getQueryParameter(command);
	}
	
	/**
	 * Returns the 'method'.
	 * @return Method string.
	 */
	public String getAppboxMethod() {
		List<String> methods = uri.getPathSegments();
		if (methods != null && methods.size() != 0)
			return methods.get(0);
		return null;
	}
	
	/**
	 * Returns the 'module'.
	 * @return Module string.
	 */
	public String getAppboxModule() {
		// The module is the URI authority, the part between "//" and the first "/".
		return uri.getAuthority();
	}
	
	/**
	 * Returns the 'scheme'.
	 * @return Scheme string.
	 */
	public String getAppboxScheme() {
		return uri.getScheme();
	}
}
