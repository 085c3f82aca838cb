package stubs.mail;

import com.icegreen.greenmail.store.FolderListener;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.BodyPart;
import jakarta.mail.Flags;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for the feedback mail server smtp.exmail.qq.com:25 (SMTP with AUTH, which FeedBackMail
 * sends through). GreenMail's SMTP server on 127.0.0.1:25 that accepts only the given account and
 * password. Every mail that reaches the account's inbox is written as target/mail/&lt;uid&gt;.eml;
 * received() reads those files back as subject, HTML body and pictures.
 * Start by hand: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.mail.MailServer
 */
public class MailServer {
	public static final int PORT = 25;
	public static final Path DIR = Paths.get("target/mail");
	private final GreenMail greenMail;
	private final String user;

	/** One received mail: decoded subject, HTML body, bytes of each picture part in order. */
	public record Mail(String subject, String html, List<byte[]> pictures) {
	}

	public MailServer(String user, String password) {
		this.user = user;
		greenMail = new GreenMail(new ServerSetup(PORT, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		greenMail.getUserManager().setAuthRequired(true);
		greenMail.setUser(user, user, password);
	}

	public MailServer start() throws Exception {
		Files.createDirectories(DIR);
		try (DirectoryStream<Path> old = Files.newDirectoryStream(DIR, "*.eml")) {
			for (Path p : old) {
				Files.delete(p);
			}
		}
		greenMail.start();
		MailFolder inbox = greenMail.getManagers().getImapHostManager()
				.getInbox(greenMail.getUserManager().getUser(user));
		inbox.addListener(new FolderListener() {
			public void added(int msn) {
				StoredMessage message = inbox.getMessages().get(msn - 1);
				save(message.getUid(), message.getMimeMessage());
			}

			public void expunged(int msn) {
			}

			public void flagsUpdated(int msn, Flags flags, Long uid) {
			}

			public void mailboxDeleted() {
			}
		});
		return this;
	}

	private static void save(long uid, MimeMessage message) {
		try (OutputStream out = Files.newOutputStream(DIR.resolve(uid + ".eml"))) {
			message.writeTo(out);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void stop() {
		greenMail.stop();
	}

	/** The mails kept under target/mail, oldest first. */
	public static List<Mail> received() throws Exception {
		List<Path> files = new ArrayList<>();
		try (DirectoryStream<Path> emls = Files.newDirectoryStream(DIR, "*.eml")) {
			emls.forEach(files::add);
		}
		files.sort((a, b) -> Long.compare(uid(a), uid(b)));
		List<Mail> mails = new ArrayList<>();
		for (Path file : files) {
			MimeMessage message;
			try (InputStream in = Files.newInputStream(file)) {
				message = new MimeMessage(Session.getInstance(new Properties()), in);
			}
			String html = null;
			List<byte[]> pictures = new ArrayList<>();
			MimeMultipart parts = new MimeMultipart(message.getDataHandler().getDataSource());
			for (int i = 0; i < parts.getCount(); i++) {
				BodyPart part = parts.getBodyPart(i);
				byte[] bytes = part.getInputStream().readAllBytes();
				if (part.isMimeType("text/html")) {
					html = new String(bytes, StandardCharsets.UTF_8);
				} else {
					pictures.add(bytes);
				}
			}
			mails.add(new Mail(message.getSubject(), html, pictures));
		}
		return mails;
	}

	private static long uid(Path eml) {
		String name = eml.getFileName().toString();
		return Long.parseLong(name.substring(0, name.length() - 4));
	}

	/** args: [user] [password] [minutes to run, default 30]; it stops by itself after that. */
	public static void main(String[] args) throws Exception {
		MailServer server = new MailServer(args.length > 0 ? args[0] : "feedback@mail.example",
				args.length > 1 ? args[1] : "YOUR_MAIL_PASSWORD").start();
		System.out.println("mail stand-in on 127.0.0.1:" + PORT + ", mails under " + DIR.toAbsolutePath());
		Thread.sleep(60_000L * (args.length > 2 ? Integer.parseInt(args[2]) : 30));
		server.stop();
	}
}
