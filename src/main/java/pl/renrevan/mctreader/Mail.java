/*
 * Subclasses the JavaMail Authenticator without overriding anything, so it keeps the default
 * behaviour.
 */
package pl.renrevan.mctreader;

public class Mail extends javax.mail.Authenticator {
}
