<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" indent="no"/>
<xsl:template match="/">
<html><body>
<h2>Quizzes of <xsl:value-of select="/*/coursename"/></h2>
<a href="{/*/global/cgi}/gs.admin.xQuizzes/HtdocsGrdSys/quizzes/?unum={/*/user/unum}&amp;course={/*/coursename}&amp;comm=LIST">List of quizzes</a>
 <a href="{/*/global/cgi}/gs.admin.xQuizzes/HtdocsGrdSys/quizzes/?unum={/*/user/unum}&amp;course={/*/coursename}&amp;comm=NEW">New quiz</a>
</body></html>
</xsl:template>
</xsl:stylesheet>
