package stubserver;

import stubserver.classroom.ClassroomServer;
import stubserver.rest.RestServer;

/**
 * Starts the replacement servers on this machine's loopback address and keeps them running until
 * the process is killed: the platform's REST API and resource files on 127.0.0.1:18080 (the port
 * res/values/hosts.xml's api_host names; first argument overrides it), the classroom's HTTP
 * servers on 127.0.0.1:18090 (hosts.xml's host_203_0_113_*) and its IM server on 127.0.0.1:18091.
 */
public class StubServers {

    public static void main(String[] args) throws Exception {
        int restPort = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        RestServer rest = RestServer.start(restPort);
        System.out.println("REST API: " + rest.baseUrl() + " (v1/ v2/ v3/ custom/ files/)");
        ClassroomServer classroom = ClassroomServer.start(ClassroomServer.HTTP_PORT, ClassroomServer.IM_PORT);
        System.out.println("Classroom HTTP: " + classroom.hostPort() + ", IM: 127.0.0.1:" + classroom.im.port());
        Thread.currentThread().join();
    }
}
