<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" indent="no"/>
<xsl:template match="/">
<html><body>
<h2>Include quiz <xsl:value-of select="/*/quiz/quizname"/> into an assignment of <xsl:value-of select="/*/coursename"/></h2>
<table border="1">
<tr><th>Assignment</th><th>Type</th><th>Base</th><th>Weight</th><th>Notes</th><th></th></tr>
<xsl:for-each select="/*/assignments/assignment">
<tr><td><xsl:value-of select="assignid"/></td><td><xsl:value-of select="type"/></td><td><xsl:value-of select="grbase"/></td>
<td><xsl:value-of select="weight"/></td><td><xsl:value-of select="notes"/></td>
<td><form method="post" action="{/*/global/cgi}/gs.admin.xQuizzes/HtdocsGrdSys/quizzes/">
<input type="hidden" name="unum" value="{/*/user/unum}"/>
<input type="hidden" name="course" value="{/*/coursename}"/>
<input type="hidden" name="quizname" value="{/*/quiz/quizname}"/>
<input type="hidden" name="assignid" value="{assignid}"/>
<input type="hidden" name="type" value="{type}"/>
<input type="hidden" name="comm" value="INCLUDEINTOAVERAGE2"/>
<select name="mode"><option value="OW">overwrite all grades</option><option value="MU">merge with grades from this quiz</option></select>
<input type="submit" value="Transfer"/>
</form></td></tr>
</xsl:for-each>
</table>
</body></html>
</xsl:template>
</xsl:stylesheet>
