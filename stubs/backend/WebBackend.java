// Stand-in for the SDK server's web pages shown in MsWebDialog: /web/page/<n> is a small HTML page
// linking to page n+1 and to /web/finish, with a button that calls the page's JS bridge.
package backend;

final class WebBackend {
    static void register(BackendServer s) {
        s.onPrefix("/web/page/", r -> {
            int n = Integer.parseInt(r.path.substring("/web/page/".length()));
            return "<html><head><meta charset=\"utf-8\"><title>Page " + n + "</title></head><body>"
                    + "<h1>Page " + n + "</h1>"
                    + "<p><a href=\"/web/page/" + (n + 1) + "\">Next page</a></p>"
                    + "<p><a href=\"/web/finish\">Finish</a></p>"
                    + "<button onclick=\"msBridge.call('echo','page " + n + "',function(d){document.title=d;})\">Bridge</button>"
                    + "</body></html>";
        });
        s.on("/web/finish", r -> "<html><body>Done</body></html>");
    }
}
