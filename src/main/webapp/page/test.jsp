<%@ page contentType="text/html;charset=UTF-8" %>
<html><body><p>test page</p></body></html>
