/*
 * Builds and sends one MIME message over SMTP. The constructor turns a MailConf into JavaMail
 * properties and an authenticator. send then composes a related multipart from a MailBean, with
 * the images first and the HTML text last, and delivers it through a transport it connects itself.
 * The properties live in a static field, so each new MailService replaces the settings that every
 * instance uses.
 */
package com.mirolin.mindeye.android.utils.mail;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

public class MailService {
	private static Properties props;

	private MailConf mailConf;

	private CustomAutherticator customAutherticator;

	public MailService(final MailConf mailConf) {
		this.mailConf = mailConf;

		props = new Properties();
		props.put("mail.smtp.host", mailConf.getSmtpHost());

		props.put("mail.smtp.auth", mailConf.getSmtpAuth());
		props.put("mail.debug", mailConf.getIsDebug());
		customAutherticator = new CustomAutherticator(mailConf.getUsername(),
				mailConf.getPassword());
	}

	public void send(MailBean mailBean) throws AddressException,
			MessagingException, FileNotFoundException, IOException {

		Session session = Session.getDefaultInstance(props, customAutherticator);

		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(mailBean.getFrom()));

		// 收件人
		Address[] tos = new Address[mailBean.getTo().length];
		if (tos != null) {
			for (int i = 0; i < tos.length; i++) {
				tos[i] = new InternetAddress(mailBean.getTo()[i]);
			}
		}
		message.setRecipients(Message.RecipientType.TO, tos);
		// The subject is base64-encoded as UTF-8 so that non-ASCII text survives in the mail
		// header.
		message.setSubject(MimeUtility.encodeText(mailBean.getSubject(),
				"utf-8", "B"));
		message.setSentDate(new Date());

		MimeBodyPart text = new MimeBodyPart();
		text.setContent(mailBean.getContent(), "text/html;charset=utf8");

		MimeMultipart multipart = new MimeMultipart();
		
		if (mailBean.getPicPath() != null) {
			
			for (int i = 0; i < mailBean.getPicPath().length; i++) {
				
				// Null entries are skipped, but the content ID still follows the array index. With
				// paths {a, null, c}, the parts get the IDs 0.jpg and 2.jpg.
				if (mailBean.getPicPath()[i] != null) {

					MimeBodyPart image = new MimeBodyPart();
					
					DataHandler dh = new DataHandler(new FileDataSource(
							mailBean.getPicPath()[i]));
					image.setDataHandler(dh);
					image.setContentID(i + ".jpg");
					
					multipart.addBodyPart(image);

				}
			}
		}
		
		multipart.addBodyPart(text);

		// The related subtype marks the parts as one compound document, which lets the HTML part
		// refer to the images by content ID.
		multipart.setSubType("related");
		message.setContent(multipart);
		message.saveChanges();
		Transport transport = session.getTransport(MailConf.Type.smtp
				.toString());
		transport.connect(mailConf.getSmtpHost(), mailConf.getUsername(),
				mailConf.getPassword());
		// The finally block closes the connection even when delivery throws, and the exception
		// still reaches the caller.
		try {
			transport.sendMessage(message, message.getAllRecipients());
		} finally {
			transport.close();
		}

	}
}
