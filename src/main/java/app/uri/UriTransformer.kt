/*
 * Turns one Uri into another, given a subdomain of any type.
 */
package app.uri

import android.net.Uri

interface UriTransformer {
	fun transform(uri: Uri, subdomain: Any?): Uri
}
