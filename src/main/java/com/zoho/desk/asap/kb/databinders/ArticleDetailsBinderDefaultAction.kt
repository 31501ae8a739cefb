/*
 * A singleton no-argument function object whose invoke does nothing.
 */
package com.zoho.desk.asap.kb.databinders

object ArticleDetailsBinderDefaultAction: (()->Unit) {
    override fun invoke() {

    }
}
