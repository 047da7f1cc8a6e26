/*
 * Stand-in for the camera's FTP server (a device, not to be had here): Apache FtpServer serves
 * the TF card folder on port 21, user FTPX / 12345678. The only mapping is the camera's listing
 * of the login folder: every file of the card, named by its full path (/mnt/DCIM/1/<name>). That
 * listing waits while the camera's listing lock is held.
 */
package standin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.filesystem.nativefs.impl.NativeFileSystemView;
import org.apache.ftpserver.filesystem.nativefs.impl.NativeFtpFile;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpFile;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

class CardFtp {

    private final FtpServer server;

    CardFtp(String host, File card, Lock listing) throws FtpException {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(host);
        listener.setPort(21);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("FTPX");
        user.setPassword("12345678");
        user.setHomeDirectory(card.getPath());
        user.setAuthorities(List.of(new WritePermission()));
        factory.getUserManager().save(user);
        factory.setFileSystem(owner -> new NativeFileSystemView(owner, false) {
            @Override
            public FtpFile getFile(String name) {
                return listingAll(super.getFile(name), card, owner, listing);
            }

            @Override
            public FtpFile getWorkingDirectory() {
                return listingAll(super.getWorkingDirectory(), card, owner, listing);
            }
        });
        server = factory.createServer();
        server.start();
    }

    void stop() {
        server.stop();
    }

    /** The login folder lists every file of the card under its full path; others are as they are. */
    private static FtpFile listingAll(FtpFile file, File card, User owner, Lock listing) {
        if (!file.getAbsolutePath().equals("/")) {
            return file;
        }
        return new NativeFtpFile("/", card, owner) {
            @Override
            public List<FtpFile> listFiles() {
                listing.lock();
                listing.unlock();
                List<FtpFile> all = new ArrayList<>();
                for (String path : Camera.cardFiles(card)) {
                    all.add(new NativeFtpFile(path, new File(card, path), owner) {
                        @Override
                        public String getName() {
                            return getAbsolutePath();
                        }
                    });
                }
                return all;
            }
        };
    }
}
