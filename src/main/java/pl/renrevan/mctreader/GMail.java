/*
 * Holds the sender, password, recipient list, subject and body for one mail. createEmailMessage
 * must run first, because it builds the session and message that sendEmail then sends. sendEmail
 * logs in with the sender's address and password and closes the transport after sending.
 */
package pl.renrevan.mctreader;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends one plain-text mail over SMTP (authentication, STARTTLS when offered) to the server named
 * by settings.mailhost and settings.mailport.
 */
public class GMail {

	private String fromEmail;
	private String fromPassword;
	/**
	 * A raw list; each entry becomes a recipient through its toString.
	 */
	private List toEmailList;
	private String emailSubject;
	private String emailBody;

	private Properties emailProperties;
	private Session mailSession;
	private MimeMessage emailMessage;

	public GMail(String fromEmail, String fromPassword, List toEmailList, String emailSubject, String emailBody) {
		this.fromEmail = fromEmail;
		this.fromPassword = fromPassword;
		this.toEmailList = toEmailList;
		this.emailSubject = emailSubject;
		this.emailBody = emailBody;

		emailProperties = new Properties();
		emailProperties.put("mail.smtp.host", settings.mailhost);
		emailProperties.put("mail.smtp.port", String.valueOf(settings.mailport));
		emailProperties.put("mail.smtp.auth", "true");
		emailProperties.put("mail.smtp.starttls.enable", "true");
	}

	public MimeMessage createEmailMessage() throws MessagingException, UnsupportedEncodingException {
		// No authenticator is given here, because the credentials are passed to transport.connect
		// in sendEmail.
		mailSession = Session.getInstance(emailProperties, null);
		emailMessage = new MimeMessage(mailSession);

		// The sender's address doubles as its display name; this constructor form is the one that
		// can throw UnsupportedEncodingException.
		emailMessage.setFrom(new InternetAddress(fromEmail, fromEmail));
		for (Object toEmail : toEmailList) {
			emailMessage.addRecipient(Message.RecipientType.TO, new InternetAddress(toEmail.toString()));
		}
		emailMessage.setSubject(emailSubject);
		emailMessage.setText(emailBody, "UTF-8");
		return emailMessage;
	}

	public void sendEmail() throws MessagingException {
		Transport transport = mailSession.getTransport("smtp");
		transport.connect(settings.mailhost, settings.mailport, fromEmail, fromPassword);
		// Sends to every TO recipient added in createEmailMessage.
		transport.sendMessage(emailMessage, emailMessage.getAllRecipients());
		transport.close();
	}
}
