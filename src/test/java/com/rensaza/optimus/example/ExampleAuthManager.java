package com.rensaza.optimus.example;

import com.rensaza.optimus.core.web.security.AuthManager;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Component;

/**
 * The business system's part, as an example: the URL right comes from the "right" parameter
 * (1 pass, 2 not logged in, 3 no right), checkSession from "session", and every widget code but
 * "b" is granted. RightsIT deploys it in the application.
 */
@Component
public class ExampleAuthManager implements AuthManager {

	@Override
	public void init() {
	}

	@Override
	public int hasUrlRight(HttpServletRequest request, String businessCode) {
		String right = request.getParameter("right");
		return right == null ? URL_AUTH_PASS : Integer.parseInt(right);
	}

	@Override
	public List<String> hasWidgetRight(HttpServletRequest request, List<String> businessCodes) {
		List<String> granted = new ArrayList<String>(businessCodes);
		granted.remove("b");
		return granted;
	}

	@Override
	public int checkSession(HttpServletRequest request) {
		String session = request.getParameter("session");
		return session == null ? URL_AUTH_NOT_LOGIN : Integer.parseInt(session);
	}
}
