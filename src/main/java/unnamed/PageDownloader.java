/*
 * A thread that downloads a URL into a local file through FileConnection and reports to a
 * DownloadListener. It starts itself in the constructor. If the target file already exists, it
 * reports completion without reading the body. Otherwise createFileConnection makes any missing
 * directories and an empty file. Redirects are then followed, and the body is streamed in 2 KB
 * chunks with progress callbacks. On error or cancel the partial file is deleted. When silent is
 * set, onFinish and onStatus are not called. All listener callbacks run on this thread.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

public final class PageDownloader extends Thread {
   public int chunkCount = 0;
   private String url;
   private String pendingValue;
   private DownloadListener listener;
   private boolean cancelled = false;
   private String filePath;
   private boolean silent = false;

   /**
    * The thread starts once the fields are assigned, so callers must not call start themselves.
    */
   public PageDownloader(String url, DownloadListener listener, String filePath) {
      this.url = url;
      this.listener = listener;
      this.filePath = filePath;
      this.start();
   }

   public final void run() {
      HttpConnection connection = null;
      InputStream input = null;
      OutputStream output = null;
      FileConnection file = null;
      int redirects = 0;

      try {
         // The HTTP connection is opened before the existence check. On the early return, the
         // finally block closes both it and the file.
         connection = (HttpConnection)Connector.open(this.url, Connector.READ_WRITE);
         file = (FileConnection)Connector.open(this.filePath);
         if (file.exists()) {
            // The file is already on disk, nothing to download
            this.listener.onComplete();
            if (!this.silent) {
               this.listener.onStatus(-1);
               this.listener.onFinish();
            }
            return;
         }

         file.close();
         file = null;
         connection.close();
         file = this.createFileConnection();

         // Follows HTTP redirects; a fifth one in a row fails the download
         while (redirects < 5) {
            connection = (HttpConnection)Connector.open(this.url, Connector.READ_WRITE);
            input = connection.openInputStream();
            int responseCode;
            // Handles the same redirect codes as ImageLoader2.downloadImage: 301 to 303 and 307.
            if ((responseCode = connection.getResponseCode()) >= HttpConnection.HTTP_MOVED_PERM && responseCode <= HttpConnection.HTTP_SEE_OTHER || responseCode == HttpConnection.HTTP_TEMP_REDIRECT) {
               this.url = connection.getHeaderField("location");
               input.close();
               connection.close();
               input = null;
               connection = null;
               // The count reaches 5 on the fifth redirect answer and throws. The catch below then
               // deletes the file and calls onError, so at most four redirects are followed.
               if (++redirects >= 5) {
                  throw new IOException("Too many redirects");
               }
            } else if (responseCode == HttpConnection.HTTP_OK) {
               // getLength gives -1 when the server sends no length. The value is passed on to
               // onProgress as it is.
               int length = (int)connection.getLength();
               int received = 0;
               if ((output = file.openOutputStream(0L)) == null) {
                  return;
               }

               // Before any bytes arrive, a first progress call with -1 received signals the
               // start.
               this.listener.onProgress(-1, length);
               byte[] buffer = new byte[2048];
               int read;

               while ((read = input.read(buffer)) > 0) {
                  // Cancellation is checked after each read. The partial file is deleted and the
                  // method returns without calling onError or onComplete.
                  if (this.cancelled) {
                     try {
                        file.delete();
                        if (file != null) {
                           file.close();
                        }

                        if (output != null) {
                           output.close();
                        }

                        if (input != null) {
                           input.close();
                        }

                        if (connection != null) {
                           connection.close();
                        }

                        connection = null;
                     } catch (IOException e) {
                     }
                     return;
                  }

                  output.write(buffer, 0, read);
                  received += read;
                  this.listener.onProgress(received, length);
                  ++this.chunkCount;
                  // Every tenth chunk, which is about 20 KB when reads fill the buffer, the canvas
                  // is asked to refresh.
                  if (this.chunkCount % 10 == 0) {
                     CanvasHolder.instance().refresh();
                  }
               }
               // Once the whole body has been written, the redirect loop ends.
               break;
            } else if (!this.cancelled) {
               // For a status that is neither a redirect nor 200, the empty file is deleted and
               // onError is reported.
               try {
                  if (file != null) {
                     file.delete();
                     file.close();
                  }
               } catch (Exception e) {
               }

               if (file != null) {
                  file = null;
               }

               this.listener.onError();
               if (!this.silent) {
                  this.listener.onFinish();
               }

               this.cancelled = true;
               return;
            }
         }
      } catch (Exception e) {
         try {
            if (file != null) {
               file.delete();
               file.close();
            }
         } catch (Exception e1) {
         }

         if (file != null) {
            file = null;
         }

         this.listener.onError();
         if (!this.silent) {
            this.listener.onFinish();
         }

         e.printStackTrace();
         return;
      } finally {
         // The finally block runs on every exit, including each return. It closes whatever is
         // still open and resets cancelled to false.
         try {
            if (file != null) {
               file.close();
            }

            if (output != null) {
               output.close();
            }

            if (input != null) {
               input.close();
            }

            if (connection != null) {
               connection.close();
            }

            this.cancelled = false;
         } catch (Exception e) {
         }
      }

      try {
         // This block is reached only after a successful write. The file is reopened and closed
         // before onComplete. Here onFinish comes before onStatus(-1), the reverse of the
         // already-exists case.
         if (!this.cancelled) {
            Connector.open(this.filePath).close();
            this.listener.onComplete();
            if (!this.silent) {
               this.listener.onFinish();
               this.listener.onStatus(-1);
            }
         }
      } catch (Exception e) {
      }
   }

   // Creates every missing directory of the target path, then the file itself
   private FileConnection createFileConnection() throws Exception {
      int prefixIndex = this.filePath.indexOf("file:///");
      String prefix = "file:///";
      if (prefixIndex == -1) {
         throw new Exception("Invalid path");
      }

      int prefixLength = prefix.length();
      int rootEnd = this.filePath.indexOf("/", prefixLength);
      String path = new StringBuffer().append(prefix).append(this.filePath.substring(prefixLength, rootEnd + 1)).toString();
      int position = rootEnd + 1;
      int slash = this.filePath.indexOf("/", position);
      FileConnection root = (FileConnection)Connector.open(path);
      if (!root.exists()) {
         throw new Exception("Root not found");
      }

      root.close();

      for (; slash != -1; slash = this.filePath.indexOf("/", position)) {
         path = new StringBuffer().append(path).append(this.filePath.substring(position, slash + 1)).toString();
         createDirectory(path);
         position = slash + 1;
      }

      FileConnection file = (FileConnection)Connector.open(new StringBuffer().append(path).append(this.filePath.substring(position)).toString());
      if (!file.exists()) {
         file.create();
      }

      return file;
   }

   /**
    * Directory paths built by createFileConnection end in "/". mkdir runs only when the directory
    * does not exist yet, so directories that already exist are left as they are.
    */
   private static void createDirectory(String path) throws Exception {
      FileConnection directory = (FileConnection)Connector.open(path);
      if (!directory.exists()) {
         directory.mkdir();
      }

      directory.close();
   }
}
