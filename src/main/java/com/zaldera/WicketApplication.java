package com.zaldera;

import org.apache.wicket.protocol.http.WebApplication;

/**
 * Application object for your web application.
 * 
 */
public class WicketApplication extends WebApplication {

    /**
     * @see org.apache.wicket.Application#getHomePage()
     */
    public Class<HomePage> getHomePage() {
        // Wicket shows this page at the application's root URL.
        return HomePage.class;
    }

}
