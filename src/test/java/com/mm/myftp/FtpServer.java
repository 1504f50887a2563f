/*
 * Runs a real vsftpd process on a random free loopback port for each instance. Each instance gets
 * a fresh temp directory holding the anonymous root, an empty chroot folder and the config file.
 * The constructor builds and chmods the tree, writes the config with the caller's extra lines
 * appended, starts the process, and returns once a TCP connect succeeds. Tests then read and write
 * served files through file().
 */
package com.mm.myftp;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Random;

/** Debian's vsftpd on 127.0.0.1, anonymous, with the writable folders pub (a.txt, data.bin, sub) and up. */
public class FtpServer {

	final File root;
	public final int port;

	public FtpServer(String extraConfig) throws Exception {
		File dir = Files.createTempDirectory("vsftpd").toFile();
		root = new File(dir, "root");
		new File(root, "pub/sub").mkdirs();
		new File(root, "up").mkdirs();
		new File(dir, "empty").mkdirs();
		Files.write(new File(root, "pub/a.txt").toPath(), "hello\n".getBytes());
		Files.write(new File(root, "pub/data.bin").toPath(), bytes(5000));
		// Every user can write pub, pub/sub and up, while the root itself is then made read-only
		// with 555.
		for (String f : new String[] { "pub", "pub/sub", "up" }) chmod("777", new File(root, f));
		chmod("644", new File(root, "pub/a.txt"));
		chmod("644", new File(root, "pub/data.bin"));
		chmod("555", root);
		port = freePort();
		File conf = new File(dir, "vsftpd.conf");
		// extraConfig is appended last, so each of its lines must end with a newline.
		Files.write(conf.toPath(), ("listen=YES\nbackground=NO\nlisten_address=127.0.0.1\nlisten_port=" + port
				+ "\nanonymous_enable=YES\nlocal_enable=NO\nwrite_enable=YES\nanon_upload_enable=YES\n"
				+ "anon_other_write_enable=YES\nanon_umask=022\nanon_root=" + root + "\nsecure_chroot_dir="
				+ new File(dir, "empty") + "\nseccomp_sandbox=NO\n" + extraConfig).getBytes());
		// inheritIO sends the server's output to the test console, and the shutdown hook kills the
		// process when the JVM exits.
		Process process = new ProcessBuilder("/usr/sbin/vsftpd", conf.getPath()).inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		// Polls every 100 ms; once 10 s have passed, the last connect failure is rethrown.
		for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(100)) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return;
			} catch (IOException e) {
				if (System.currentTimeMillis() > end) throw e;
			}
		}
	}

	/** The sites keep the port as a short, so it is taken below 32768. */
	static int freePort() {
		for (Random random = new Random();;) {
			// Tries ports from 10000 to 29999 until one can be bound.
			try (ServerSocket s = new ServerSocket(10000 + random.nextInt(20000))) {
				return s.getLocalPort();
			} catch (IOException e) {
				// taken, try another
			}
		}
	}

	static byte[] bytes(int n) {
		byte[] b = new byte[n];
		// Seeding with n makes equal lengths give equal bytes, so tests can rebuild expected data
		// by calling bytes again.
		new Random(n).nextBytes(b);
		return b;
	}

	File file(String path) {
		return new File(root, path);
	}

	private static void chmod(String mode, File f) throws Exception {
		new ProcessBuilder("chmod", mode, f.getPath()).start().waitFor();
	}
}
