<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" indent="no"/>
<xsl:variable name="q" select="concat(/*/global/cgi,'/gs.admin.xQuizzes/HtdocsGrdSys/quizzes/?unum=',/*/user/unum,'&amp;course=',/*/coursename,'&amp;quizname=',/*/quiz/quizname)"/>
<xsl:template match="/">
<html><body>
<h2>Quiz <xsl:value-of select="/*/quiz/quizname"/> of <xsl:value-of select="/*/coursename"/></h2>
<table border="1">
<xsl:for-each select="/*/quiz/*[not(self::course or self::quizname)]">
<tr><td><xsl:value-of select="name()"/></td><td><xsl:value-of select="."/></td></tr>
</xsl:for-each>
</table>
<a href="{$q}&amp;comm=EDIT">Edit</a>
 <a href="{/*/global/cgi}/gs.admin.xQuestions/HtdocsGrdSys/quizzes/?unum={/*/user/unum}&amp;course={/*/coursename}&amp;comm=LISTQUESTIONS&amp;quizname={/*/quiz/quizname}">Questions</a>
 <a href="{$q}&amp;comm=INCLUDEINTOAVERAGE1">Include into average</a>
 <a href="{$q}&amp;comm=LIST">All quizzes</a>
</body></html>
</xsl:template>
</xsl:stylesheet>
