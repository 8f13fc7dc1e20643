/*
 * Builds and sends one SMTP message. The constructor only stores the server, account and
 * addresses. send copies them into session properties, and because the session is created with
 * this object as its Authenticator, JavaMail calls getPasswordAuthentication back for the login.
 */
package com.valdenia.election.mail;

import java.io.File;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * One SMTP mail with a file attached, sent with the account's user and password.
 */
public class Mail extends javax.mail.Authenticator {

	private String host, port, sport, user, pass, from, to, body;

	public Mail(String host, String port, String sport, String user, String pass, String from,
			String to, String body) {
		this.host = host;
		this.port = port;
		this.sport = sport;
		this.user = user;
		this.pass = pass;
		this.from = from;
		this.to = to;
		this.body = body;
	}

	/**
	 * Sends the mail with the file at attachmentPath; true when the server took it.
	 */
	public boolean send(String attachmentPath) {
		Properties props = new Properties();
		props.put("mail.smtp.host", host);
		props.put("mail.smtp.port", port);
		props.put("mail.smtp.socketFactory.port", sport);
		// With auth on, the session asks this Authenticator for user and pass when it connects.
		props.put("mail.smtp.auth", "true");
		try {
			MimeMessage message = new MimeMessage(Session.getInstance(props, this));
			message.setFrom(new InternetAddress(from));
			// to may hold several comma-separated addresses; a malformed one throws, and send
			// returns false.
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
			// The subject is the attachment's file name, e.g. /sdcard/backup.db gives backup.db.
			message.setSubject(new File(attachmentPath).getName());

			MimeBodyPart text = new MimeBodyPart();
			text.setText(body, "UTF-8");
			MimeBodyPart attachment = new MimeBodyPart();
			// A missing or unreadable file ends in the catch below, so send returns false.
			attachment.attachFile(attachmentPath);
			Multipart multipart = new MimeMultipart();
			multipart.addBodyPart(text);
			multipart.addBodyPart(attachment);
			message.setContent(multipart);

			Transport.send(message);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, pass);
	}
}
