/*
 * Implements UriTransformer by returning the given Uri unchanged, ignoring subdomain.
 */
package app.uri

import android.net.Uri

object IdentityUriTransformer : UriTransformer {
	override fun transform(uri: Uri, subdomain: Any?): Uri {
		return uri
	}
}
